/*
 * Plays 16 kHz mono 16-bit PCM through an Android AudioTrack in streaming mode. The constructor
 * starts the track, so writes are heard at once. Volume is either 0.8 or muted and starts from the
 * "video_sound" preference, and destroyPlayer stops and releases the track.
 */
package com.meldelin.app.ivycamera.player.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.meldelin.app.ivycamera.MyPlayerSharedPreference;

public class PCMAudioPlayer implements IAudioPlayer {
    private static final String TAG = PCMAudioPlayer.class.getSimpleName();

    private static final int SAMPLE_RATE = 16000;// 16000Hz/s

    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;

    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private AudioTrack mAudioPlayer;

    public PCMAudioPlayer() {
        int bufSizeTrack = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,
                bufSizeTrack,
                AudioTrack.MODE_STREAM);
        boolean isOpenSound = MyPlayerSharedPreference.getInstance().getBooleanValue("video_sound", false);
        if (isOpenSound) {
            mAudioPlayer.setStereoVolume(0.8F, 0.8F);
        } else {
            mAudioPlayer.setStereoVolume(0, 0);
        }
        mAudioPlayer.play();
    }

    @Override
    public void playAudio(byte[] audioData, int offset, int len) {
        // In streaming mode this write may block until the track has queued the bytes, so it paces
        // the calling thread.
        mAudioPlayer.write(audioData, offset, len);
    }

    @Override
    public void openSound() {
        mAudioPlayer.setStereoVolume(0.8F, 0.8F);
    }

    @Override
    public void closeSound() {
        mAudioPlayer.setStereoVolume(0, 0);
    }

    @Override
    public void destroyPlayer() {
        // Stop comes before release, and the track cannot be used afterwards.
        mAudioPlayer.stop();
        mAudioPlayer.release();
    }

}
