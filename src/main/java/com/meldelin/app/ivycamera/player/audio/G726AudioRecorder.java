/*
 * Reads PCM from a PCMAudioRecorder and encodes it to G726 into the caller's array. It returns the
 * encoder's result, or -2 unchanged when the read reports -2.
 */
package com.meldelin.app.ivycamera.player.audio;

import com.meldelin.app.lib.g726.G726Jni;

public class G726AudioRecorder implements IAudioRecorder {

    private G726Jni mG726Codec;

    private PCMAudioRecorder mPcmRecorder;

    private byte[] mPcmBuf;
    private byte[] mAudioData;

    private static final int G726_PCM_COMPRESSION_RATE = 4;

    public G726AudioRecorder(int frameLen) {
        mPcmRecorder = new PCMAudioRecorder();

        // Sized at four times the G726 frame, so frame 80 reads 320 PCM bytes per call whatever
        // the caller's len is.
        mPcmBuf = new byte[frameLen * G726_PCM_COMPRESSION_RATE];

        mG726Codec = G726Jni.getInstance();
    }

    @Override
    public int getAudioData(byte[] audioData, int offset, int len) {
        int res = mPcmRecorder.getAudioData(mPcmBuf, offset, mPcmBuf.length);
        if (-2 != res) {
            mAudioData = mPcmBuf;
            res = mG726Codec.pcmToG726(mPcmBuf, mPcmBuf.length, audioData);
        }
        return res;
    }

    @Override
    public void destroyRecorder() {
        mPcmRecorder.destroyRecorder();
    }

    @Override
    public byte[] getAudioDataPcm() {
        return mAudioData;
    }

}
