/*
 * Decodes AAC frames with the shared FfmpegManager decoder and forwards the PCM to an inner player
 * chosen from the talkback mode. Each playAudio call copies one frame into a fixed buffer, decodes
 * it into a second buffer and writes the returned number of bytes. Sound switching and teardown
 * are delegated, and destroyPlayer releases the decoder before the inner player.
 */
package com.meldelin.app.ivycamera.player.audio;

import com.meldelin.app.ivycamera.manager.impl.FunctionConfigManager;
import com.meldelin.app.lib.ffmpeg.impl.FfmpegManager;

public class AacAudioPlayer implements IAudioPlayer {
    private static final String TAG = AacAudioPlayer.class.getSimpleName();

    private final int PCM_FRAME_LENGTH = 2048;
    private final int AAC_FRAME_LENGTH = 2048;
    private final int BIT_RATE = 64000;
    private final int SAMPLE_RATE = 16000;

    private IAudioPlayer mPcmPlayer;

    private FfmpegManager ffmpeg = null;

    private int mPcmFrameLen;
    private int mAacFrameLen;

    private byte[] mAacDataBuf;
    private byte[] mPcmDataBuf;

    public AacAudioPlayer() {
        ffmpeg = FfmpegManager.getInstance();
        // 86018: AAC codec id
        ffmpeg.createDecoder2(86018, BIT_RATE, SAMPLE_RATE, 1);

        // Duplex selects the AEC player and simplex the plain PCM player. The simplex check runs
        // last, so it wins if both flags are set, and mPcmPlayer stays null if neither is.
        if (FunctionConfigManager.getInstance().isDuplexTalkback()) {
            mPcmPlayer = new AECPcmAudioPlayer();
        }

        if (FunctionConfigManager.getInstance().isSimplexTalkback()) {
            mPcmPlayer = new PCMAudioPlayer();
        }
        mPcmFrameLen = PCM_FRAME_LENGTH;
        mAacFrameLen = AAC_FRAME_LENGTH;
        mAacDataBuf = new byte[mAacFrameLen];
        mPcmDataBuf = new byte[mPcmFrameLen];
    }

    @Override
    public void playAudio(byte[] audioData, int offset, int len) {
        System.arraycopy(audioData, offset, mAacDataBuf, 0, len);
        int acc_len = ffmpeg.decodeAudio2(mAacDataBuf, mPcmDataBuf);
        mPcmPlayer.playAudio(mPcmDataBuf, 0, acc_len);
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
        ffmpeg.releaseDecoder2();
        mPcmPlayer.destroyPlayer();
    }
}
