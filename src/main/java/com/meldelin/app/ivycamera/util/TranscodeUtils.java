package com.meldelin.app.ivycamera.util;

import com.meldelin.creative.library.util.LogUtil;

/**
 * This is a utils for transcode between RTP and others.
 * 
 */
public class TranscodeUtils {

    private static final String TAG = TranscodeUtils.class.getSimpleName();

    /**
     * Packets here carry a 23-byte header, so the payload starts at index 23. For video that first
     * payload byte is the NAL header or the FU indicator.
     */
    private static final int RTP_HEADER = 23;

    private static final int NALU_FLAG_OFFSET = 18;

    private static final int PCM_DATA_LEN = 320;
    private static final int G726_DATA_LEN = 80;
    private static final int SEQ_OFFSET = 2;
    private static final int TIMESTAMP_OFFSET = 10;

    /**
     * Holds one NALU being rebuilt from FU-A fragments across calls, so the fragments of a stream
     * must arrive in order through one caller.
     */
    private static byte[] mH264Data = new byte[1500000];
    private static int mDataLen = 0;

    private static long mRTPSequence = 0;

    private static int mNaluFlag = 0;

    /**
     * transfer the RTP data to a H264 frame, this function process package from
     * data to a NULU for H264, A big picture will be divided into small
     * fragment for transmitted on the network, what we need to do is put the
     * small fragment into a big placed with a H264 Head: 00 00 00 01.
     * 
     * @param rtpData
     *            which will transfer.
     * @param rtpLen
     *            the length of data.
     * @return the data of H264, 00 00 00 01 + 0xxx xxxx.
     */
    public static byte[] RTP2H264(byte[] rtpData, int rtpLen) {
        byte[] hData = null;

        if (null == rtpData) {
            LogUtil.i(TAG, "RTP2H264: rtpData == null");
            return null;
        }

        if (rtpLen < 20) {
            LogUtil.i(TAG, "RTP2H264: rtpLen < 20");
            return null;
        }

        // At least one byte past the header is needed, since index 23 is read next.
        if (rtpLen <= RTP_HEADER || rtpLen > rtpData.length) {
            LogUtil.i(TAG, "RTP2H264: invalid rtpLen = " + rtpLen);
            return null;
        }

        byte naluHeader = rtpData[RTP_HEADER];
        int nalType = naluHeader & 31;

        if (nalType == 28) { // FU-A
            // Fragment data starts after the FU indicator (23) and FU header (24); a 1024-byte
            // packet yields 1024 - 25 = 999 bytes.
            int hLen = rtpLen - RTP_HEADER - 2;
            if (hLen < 0) {
                LogUtil.i(TAG, "RTP2H264: FU-A packet too short");
                return null;
            }
            int fuHeader = rtpData[RTP_HEADER + 1];
            int startBit = (fuHeader & 128) >> 7;
            int endBit = (fuHeader & 64) >> 6;

            // A continuation fragment with nothing buffered has lost its start, so it is dropped.
            if (startBit != 1 && mDataLen == 0) {
                LogUtil.i(TAG, "RTP2H264: fragment without start, dropping");
                return null;
            }

            // A start fragment writes after the 5-byte prefix of start code and rebuilt NAL
            // header; later fragments append at mDataLen.
            int offset = (startBit == 1) ? 5 : mDataLen;
            if (!canAppend(mH264Data, offset, hLen)) {
                LogUtil.i(TAG, "RTP2H264: fragment exceeds buffer, dropping nalu");
                // Overflow discards the whole partial NALU, not just this fragment.
                mDataLen = 0;
                return null;
            }

            if (startBit == 1) { // the start NALU
                mH264Data[0] = 0;
                mH264Data[1] = 0;
                mH264Data[2] = 0;
                mH264Data[3] = 1;
                // F and NRI bits come from the FU indicator, the NAL type from the FU header.
                mH264Data[4] = (byte) ((naluHeader & 224) | (fuHeader & 31));

                System.arraycopy(rtpData, RTP_HEADER + 2, mH264Data, 5, hLen);
                mDataLen = 5 + hLen;

            } else if (endBit == 1) { // the end NALU
                System.arraycopy(rtpData, RTP_HEADER + 2, mH264Data, mDataLen, hLen);
                mDataLen += hLen;

                // The buffer is reused, so a trimmed copy is returned and the length is reset for
                // the next NALU.
                hData = new byte[mDataLen];
                System.arraycopy(mH264Data, 0, hData, 0, mDataLen);
                mDataLen = 0;

                LogUtil.i(TAG, "RTP2H264: return a nalu length = " + hData.length);
                LogUtil.i(TAG, "RTP2H264: return a nalu forbidden_zero_bit = " + ((hData[4] & 128) >> 7));
                LogUtil.i(TAG, "RTP2H264: return a nalu nalu_indic = " + ((hData[4] & 96) >> 5));
                LogUtil.i(TAG, "RTP2H264: return a nalu nalType = " + (hData[4] & 31));
            } else {
                System.arraycopy(rtpData, RTP_HEADER + 2, mH264Data, mDataLen, hLen);
                mDataLen += hLen;
            }
        } else { // single NALU
            // Returned at once without touching mDataLen, so fragments already buffered stay
            // intact.
            int hLen = rtpLen - RTP_HEADER;
            hData = new byte[4 + hLen];
            hData[0] = 0;
            hData[1] = 0;
            hData[2] = 0;
            hData[3] = 1;
            System.arraycopy(rtpData, RTP_HEADER, hData, 4, hLen);
            LogUtil.i(TAG, "RTP2H264: return a single nalu mDataLen = " + mDataLen);
            LogUtil.i(TAG, "RTP2H264: return a single nalu length = " + hData.length);
            LogUtil.i(TAG, "RTP2H264: return a single nalu nalType = " + (hData[4] & 31));
        }

        return hData;
    }

    /**
     * add RTP head to the pcm data.
     * 
     * @param pcmData
     *            which should be add RTP head
     * @return Return the pcm data with RTP head.
     * */
    public static byte[] PCM2RTP(byte[] pcmData) {
        byte[] mRTPData = new byte[PCM_DATA_LEN + 23];
        // 0x80 sets RTP version 2 in the top two bits.
        mRTPData[0] = (byte) 0x80;
        mRTPData[1] = (byte) 0x08;

        // Layout: sequence in bytes 2-9, timestamp in 10-17, flag counter at 18, payload from 23;
        // bytes 19-22 stay zero. The sequence counter is shared with G726ToRTP and audioToRTP.
        byte[] mSeqBytes = TypeUtils.long2Bytes(mRTPSequence);
        mRTPSequence++;

        System.arraycopy(mSeqBytes, 0, mRTPData, SEQ_OFFSET, 8);

        long mTimestamp = RTPUtils.getTimeInMicro();
        System.arraycopy(TypeUtils.long2Bytes(mTimestamp), 0, mRTPData, TIMESTAMP_OFFSET, 8);

        mRTPData[NALU_FLAG_OFFSET] = TypeUtils.int2Byte(mNaluFlag);
        // Wraps from 255 back to 0 so the value fits one byte.
        mNaluFlag = (mNaluFlag + 1) % 256;

        // Only the first 320 bytes are used; a shorter array makes arraycopy throw.
        System.arraycopy(pcmData, 0, mRTPData, RTP_HEADER, PCM_DATA_LEN);

        return mRTPData;
    }

    /**
     * add RTP head to the g.726 audio data.
     * 
     * @param g726Data
     *            which should be add RTP head
     * @return Return the g.726 data with RTP head.
     * */
    public static byte[] G726ToRTP(byte[] g726Data) {
        byte[] mRTPData = new byte[G726_DATA_LEN + 23];
        mRTPData[0] = (byte) 0x80;
        mRTPData[1] = (byte) 0x08;
        
        byte[] mSeqBytes = TypeUtils.long2Bytes(mRTPSequence);
        mRTPSequence++;
        
        System.arraycopy(mSeqBytes, 0, mRTPData, SEQ_OFFSET, 8);
        
        long mTimestamp = RTPUtils.getTimeInMicro();
        System.arraycopy(TypeUtils.long2Bytes(mTimestamp), 0, mRTPData, TIMESTAMP_OFFSET, 8);
        
        mRTPData[NALU_FLAG_OFFSET] = TypeUtils.int2Byte(mNaluFlag);
        mNaluFlag = (mNaluFlag + 1) % 256;
        
        // g726Data must hold at least 80 bytes.
        System.arraycopy(g726Data, 0, mRTPData, RTP_HEADER, G726_DATA_LEN);
        
        return mRTPData;
    }

    public static byte[] audioToRTP(byte[] audioData, int length) {
        byte[] rtpData = new byte[length + 23];
        rtpData[0] = (byte) 0x80;
        rtpData[1] = (byte) 0x08;

        byte[] mSeqBytes = TypeUtils.long2Bytes(mRTPSequence);
        mRTPSequence++;

        System.arraycopy(mSeqBytes, 0, rtpData, SEQ_OFFSET, 8);

        // Milliseconds here, whereas the other two packers use RTPUtils.getTimeInMicro().
        long mTimestamp = System.currentTimeMillis();
        System.arraycopy(TypeUtils.long2Bytes(mTimestamp), 0, rtpData, TIMESTAMP_OFFSET, 8);

        rtpData[NALU_FLAG_OFFSET] = TypeUtils.int2Byte(mNaluFlag);
        mNaluFlag = (mNaluFlag + 1) % 256;

        System.arraycopy(audioData, 0, rtpData, RTP_HEADER, length);

        return rtpData;
    }

    /**
     * Resets the counters of all three audio packers; the video reassembly buffer is left as is.
     */
    public static void initPCM2RTP() {
        mRTPSequence = 0;
        mNaluFlag = 0;
    }

    private static boolean canAppend(byte[] dest, int offset, int length) {
        return length >= 0 && offset >= 0 && offset + length <= dest.length;
    }
}
