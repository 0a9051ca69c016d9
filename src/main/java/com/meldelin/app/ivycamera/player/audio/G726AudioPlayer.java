/*
 * Decodes G726 frames to PCM with the G726Jni singleton and plays the result through its own
 * PCMAudioPlayer. The codec is initialised in the constructor and exited in destroyPlayer.
 */
package com.meldelin.app.ivycamera.player.audio;

import com.meldelin.app.lib.g726.G726Jni;

public class G726AudioPlayer implements IAudioPlayer {

    private G726Jni mG726Codec;

    private PCMAudioPlayer mPcmPlayer;

    private static final int G726_COMPRESS_RATE = 4;
    private int mG726FrameLen;
    private int mPcmFrameLen;

    private byte[] mG726DataBuf;
    private byte[] mPcmDataBuf;

    public G726AudioPlayer(int g726FrameLen) {
        mG726Codec = G726Jni.getInstance();
        mG726Codec.init();

        mPcmPlayer = new PCMAudioPlayer();

        mG726FrameLen = g726FrameLen;
        // Each G726 byte expands to four PCM bytes, so the 80-byte frame from the factory needs a
        // 320-byte PCM buffer.
        mPcmFrameLen = mG726FrameLen * G726_COMPRESS_RATE;

        mG726DataBuf = new byte[mG726FrameLen];
        mPcmDataBuf = new byte[mPcmFrameLen];
    }

    @Override
    public void playAudio(byte[] audioData, int offset, int len) {
        // len must not exceed the frame length, or the copy throws. The whole PCM buffer is
        // written whatever len was.
        System.arraycopy(audioData, offset, mG726DataBuf, 0, len);

        mG726Codec.g726ToPcm(mG726DataBuf, len, mPcmDataBuf);
        mPcmPlayer.playAudio(mPcmDataBuf, 0, mPcmDataBuf.length);
    }

    @Override
    public void openSound() {
        mPcmPlayer.openSound();
    }

    @Override
    public void closeSound() {
        mPcmPlayer.closeSound();
    }

    @Override
    public void destroyPlayer() {
        mG726Codec.exit();
        mPcmPlayer.destroyPlayer();
    }

}
