/*
 * Captures PCM from an inner recorder chosen by the talkback mode, encodes it to AAC with the
 * shared FfmpegManager encoder and puts a 7-byte ADTS header in front of each frame. getAudioData
 * writes header plus payload to the start of the caller's array and returns their combined length,
 * or 0. The encoder lives from the constructor until destroyRecorder, which releases it after the
 * inner recorder.
 */
package com.meldelin.app.ivycamera.player.audio;

import com.meldelin.app.ivycamera.manager.impl.FunctionConfigManager;
import com.meldelin.app.lib.ffmpeg.impl.FfmpegManager;
import com.meldelin.creative.library.util.LogUtil;

public class AacAudioRecoder implements IAudioRecorder {
    private String TAG = toString();

    private final int PAC_CACHE_BUF = 2048;

    private IAudioRecorder mPcmRecorder;
    private FfmpegManager ffmpeg = null;
    private byte[] mPcmBuf;
    byte[] aacFrame;
    private byte[] mAudioData;

    public AacAudioRecoder() {
        ffmpeg = FfmpegManager.getInstance();
        // 86018: AAC codec id
        ffmpeg.createEncoder(86018, 64000, 16000, 1);
        // Same selection as the AAC player: simplex is assigned last and wins over duplex, and
        // with neither flag set the inner recorder is null.
        if (FunctionConfigManager.getInstance().isDuplexTalkback()) {
            mPcmRecorder = new AECPcmAudioRecorder();
        }
        if (FunctionConfigManager.getInstance().isSimplexTalkback()) {
            mPcmRecorder = new PCMAudioRecorder();
        }
        mPcmBuf = new byte[PAC_CACHE_BUF];
        aacFrame = new byte[PAC_CACHE_BUF];
    }

    @Override
    public int getAudioData(byte[] audioData, int offset, int len) {
        int aac_frame_length = 0;
        // The read always asks for all of mPcmBuf, whatever len is. A result of -2 skips encoding,
        // so the method returns 0.
        int res = mPcmRecorder.getAudioData(mPcmBuf, offset, mPcmBuf.length);
        LogUtil.d("getFin_Time=" + System.currentTimeMillis());
        if (-2 != res) {
            // getAudioDataPcm returns this shared buffer, so its contents change on the next call.
            mAudioData = mPcmBuf;
            LogUtil.d("staEnc_Time=" + System.currentTimeMillis());
            aac_frame_length = ffmpeg.encodeAudio(mPcmBuf, aacFrame);

            LogUtil.d(TAG, "aac_frame_length1= " + aac_frame_length);
            if (aac_frame_length > 0) {
                // aacFrame为AAC数据不用修改，加上7字节头即可
                byte[] head = getHeader(aac_frame_length);
                System.arraycopy(head, 0, audioData, 0, head.length);
                System.arraycopy(aacFrame, 0, audioData, head.length, aac_frame_length);

                // Example: a 200-byte AAC frame gives 207 bytes written and returned.
                aac_frame_length += head.length;
            }
        }
        LogUtil.d(TAG, "aac_frame_length2= " + aac_frame_length);
        return aac_frame_length;
    }

    @Override
    public void destroyRecorder() {
        mPcmRecorder.destroyRecorder();
        ffmpeg.releaseEncoder();
    }

    @Override
    public byte[] getAudioDataPcm() {
        return mAudioData;
    }

    /**
     * Every byte is fixed except the length field, and the length counts the header itself, so
     * dataLen 200 is written as 207.
     */
    private byte[] getHeader(int dataLen) {

        // adts header内第3-5字节中包含了7字节ADTS帧头+ACC数据流的数据长度。
        // ACC数据流，长度为frame_size
        int acc_size = dataLen + 7;
        byte[] acc_size_array = int2Bytes(acc_size);
        byte[] _4bytes;

        // ADTS 7个字节长度
        byte[] adts = new byte[7];

        adts[0] = (byte) 255;
        adts[1] = (byte) 241;
        adts[2] = (byte) 96;
        adts[3] = (byte) (64);

        _4bytes = acc_size_array;
        // Puts bits 8–10 of the size at the top of adts[4] and bits 3–7 in its low five bits, then
        // bits 0–2 at the top of adts[5] beside the fixed low bits 31. Example: size 207 (0xCF)
        // gives adts[4] = 0x19 and adts[5] = 0xFF, since 0x19 * 8 + 7 = 207.
        byte _b1 = (byte) ((_4bytes[2] & 7) << 5);
        byte _b2 = (byte) ((_4bytes[3] & 0xF8) >> 3);
        adts[4] = (byte) (_b1 | _b2);
        _b1 = (byte) ((_4bytes[3] & 7) << 5);
        adts[5] = (byte) (_b1 | 31);
        adts[6] = (byte) (252);
        return adts;
    }

    /**
     * Splits num into four bytes, most significant first: 207 becomes {0, 0, 0, 0xCF}, and
     * getHeader reads indexes 2 and 3 of that result.
     */
    public byte[] int2Bytes(int num) {
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (byte) (num >> (32 - (i + 1) * 8) & 0xFF);
        }
        return result;
    }

    private byte[] PCM2AAC(byte[] pcmData) {
        if (ffmpeg == null)
            return null;

        byte[] tempAACData = new byte[1000000];
        int aac_datalen = 0;

        int pcm_FrameLen = PAC_CACHE_BUF;// 一帧2048
        byte[] pcmFrame = new byte[pcm_FrameLen];
        byte[] aacFrame = new byte[1024];

        for (int offset = 0; offset < pcmData.length; offset += pcm_FrameLen) {
            System.arraycopy(pcmData, offset, pcmFrame, 0, pcm_FrameLen);

            int aac_frame_length = ffmpeg.encodeAudio(pcmFrame, aacFrame);
            if (aac_frame_length > 0) {
                byte[] head = getHeader(aac_frame_length);
                System.arraycopy(head, 0, tempAACData, aac_datalen, head.length);
                aac_datalen += head.length;
                System.arraycopy(aacFrame, 0, tempAACData, aac_datalen, aac_frame_length);
                aac_datalen += aac_frame_length;
            }
        }
        byte[] aacData = new byte[aac_datalen];
        System.arraycopy(tempAACData, 0, aacData, 0, aacData.length);
        ffmpeg.releaseEncoder();
        return aacData;
    }
}
