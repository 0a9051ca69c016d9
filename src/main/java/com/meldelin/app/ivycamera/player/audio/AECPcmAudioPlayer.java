/*
 * Plays raw PCM by writing it to an AECAudioTrack that the constructor starts, so each playAudio
 * call goes straight to the track. Volume is either 0.6 on both channels or muted, and it starts
 * from the "video_sound" preference. destroyPlayer stops and releases the track, after which the
 * player must not be used.
 */
package com.meldelin.app.ivycamera.player.audio;

import com.meldelin.app.ivycamera.MyPlayerSharedPreference;
import com.meldelin.app.lib.audioengine.impl.AECAudioTrack;

public class AECPcmAudioPlayer implements IAudioPlayer {
    private AECAudioTrack mAudioTrack;

    public AECPcmAudioPlayer() {
        mAudioTrack = new AECAudioTrack();
        boolean isOpenSound = MyPlayerSharedPreference.getInstance().getBooleanValue("video_sound", false);
        if (isOpenSound) {
            mAudioTrack.setStereoVolume(0.6F, 0.6F);
        } else {
            mAudioTrack.setStereoVolume(0, 0);
        }
        mAudioTrack.play();
    }

    @Override
    public void playAudio(byte[] audioData, int offset, int len) {
        mAudioTrack.write(audioData, offset, len);
    }

    @Override
    public void openSound() {
        mAudioTrack.setStereoVolume(0.6F, 0.6F);
    }

    @Override
    public void closeSound() {
        mAudioTrack.setStereoVolume(0, 0);
    }

    @Override
    public void destroyPlayer() {
        mAudioTrack.stop();
        mAudioTrack.release();
    }
}
