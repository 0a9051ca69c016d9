/*
 * Records mono 16-bit PCM from the microphone with an Android AudioRecord, at a sample rate chosen
 * from the stored codec type. Each read has its amplitude halved in place. getAudioDataPcm returns
 * the caller's last array itself rather than a copy, and only after a read that did not report -2.
 */
package com.meldelin.app.ivycamera.player.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.meldelin.app.ivycamera.MySharedPreference;

public class PCMAudioRecorder implements IAudioRecorder {

    private int mSampleRate = 16000;// 16000Hz/s

    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord mAudioRecorder;

    private byte[] mAudioData;

    public PCMAudioRecorder() {
        int codecType = MySharedPreference.getInstance().getIntValue("audio_codec_type", 2);
        // Codec types 0 and 1 record at 8000 Hz and type 2 at 16000 Hz. Any other value keeps the
        // 16000 Hz default.
        switch (codecType) {
            case 0:// PCM
                mSampleRate = 8000;
                break;
            case 1:// G726
                mSampleRate = 8000;
                break;
            case 2:// AAC
                mSampleRate = 16000;
                break;

            default:
                break;
        }
        int bufSizeInBytes = AudioRecord.getMinBufferSize(mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT);
        mAudioRecorder = new AudioRecord(AUDIO_SOURCE, mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT, bufSizeInBytes * 2);
        mAudioRecorder.startRecording();
    }

    @Override
    public int getAudioData(byte[] audioData, int offset, int len) {
        int res = mAudioRecorder.read(audioData, offset, len);
        if (-2 != res) {
            mAudioData = audioData;
            // Halves each 16-bit little-endian sample among the res bytes read. The shift is
            // arithmetic, so each sample keeps its sign.
            for (int m = offset; m + 1 < offset + res; m += 2) {
                // Example: bytes 0x10, 0x80 form -32752, which shifts to -16376 and is stored back
                // as 0x08, 0xC0. A trailing odd byte is left as it is, and a negative res skips
                // the loop.
                int sample = (short) ((audioData[m] & 0xFF) | (audioData[m + 1] << 8)) >> 1;
                audioData[m] = (byte) sample;
                audioData[m + 1] = (byte) (sample >> 8);
            }
        }
        return res;
    }

    @Override
    public void destroyRecorder() {
        mAudioRecorder.stop();
        mAudioRecorder.release();
    }

    @Override
    public byte[] getAudioDataPcm() {
        return mAudioData;
    }

}
