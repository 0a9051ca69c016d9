/*
 * Rebuilds H.264 NAL units from packets with a 23-byte custom header into a caller-supplied buffer
 * that starts with the code 00 00 00 01. RTP2H264Pack is called once per received packet, and all
 * callers share the assembly state kept in static fields: the current NALU sequence, the bytes
 * written, the fragments counted and the start fragment's sequence. A packet whose NALU sequence
 * differs from the last one resets that state and writes the start code. FU-A fragments are sorted
 * into start, middle or end by their FU header bits, while any other packet is copied whole as a
 * single unit.
 */
package com.meldelin.app.ivycamera.util;

import com.meldelin.app.ivycamera.Utils;
import com.meldelin.creative.library.util.LogUtil;

/**
 * This is a utils for transcode between RTP and others.
 * 
 */
public class TranscodeUtils2 {

    private static final String TAG = TranscodeUtils2.class.getSimpleName();
    private static final int RTP_HEADER = 23;
    /**
     * FU-A fragment data starts here, after the 23-byte header, the FU indicator at byte 23 and
     * the FU header at byte 24.
     */
    private static final int RTP_PAYLOAD_HEADER = 25;
    private static final int RTP_FU_A = 28;
    private static final int RESULT_NO_DATA = -1;
    private static final int RESULT_IMCOMPLETED_DATA = 0;
    /**
     * Largest packet length accepted; longer packets return -1.
     */
    private static final int RTP_PACKET_LENGTH = 1024;

    private static final int NALU_ERROR_PACKAGE = 0;
    private static final int NALU_START_PACKAGE = 1;
    private static final int NALU_MIDDLE_PACKAGE = 2;
    private static final int NALU_END_PACKAGE = 3;

    /**
     * True once the start fragment of the current NALU is copied; a second start under the same
     * NALU sequence is ignored.
     */
    private static boolean isRecvStartPack = false;
    private static long mStartPackSeq;
    /**
     * Set to true when the current NALU ends, so a repeated end fragment for it is not appended
     * again.
     */
    private static boolean isReturnLastNalu = true;

    /**
     * Bytes written to the output so far, counting the 4-byte start code.
     */
    private static int mDataLen = 0;
    private static int mNaluPackNum = 0;
    /**
     * Starts at -1, so the first packet counts as a new NALU unless its NALU sequence also reads
     * -1.
     */
    private static int mCurrentNaluSeq = -1;
    /**
     * Sequence of the last middle fragment appended; a repeated middle with that sequence is
     * skipped.
     */
    private static long mRTPPackSeq = -1;

    /**
     * This function will process package from data to a NULU for H264, A big
     * picture will be divided into small fragment for transmitted on the
     * network, what we need to do is put the small fragment into a big placed
     * with a H264 Head: 00 00 00 01.
     * 
     * @param rtpData
     *            which it get from the socket.
     * @param rtpLen
     *            the length of data.
     * @param nalu
     *            a H264 output for jni.
     * @return the length of the H264 data in nalu (00 00 00 01 + 0xxx xxxx),
     *         0 if the NALU is incomplete, -1 if there is no data.
     */
    public static int RTP2H264Pack(byte[] rtpData, int rtpLen, byte[] nalu, int[] info, long[] seq) {
        int len = RESULT_NO_DATA;

        // Rejects null buffers and packets with no payload past the header, longer than 1024 bytes
        // or longer than the array.
        if (rtpData == null || nalu == null || rtpLen <= RTP_HEADER || rtpLen > RTP_PACKET_LENGTH
                || rtpLen > rtpData.length) {
            return len;
        } else {
            // isNewNalu also stores the new sequence, so it must run exactly once per packet,
            // before the fragment is sorted.
            if (isNewNalu(rtpData)) {
                if (!isReturnLastNalu) {
                    isReturnLastNalu = true;
                }

                nalu[0] = 0x00;
                nalu[1] = 0x00;
                nalu[2] = 0x00;
                nalu[3] = 0x01;
                isReturnLastNalu = false;
                mNaluPackNum = 0;
                isRecvStartPack = false;
                mDataLen = 4;
                mCurrentNaluSeq = RTPUtils.getNaluSeq(rtpData);
                // top two bits of the NALU flag byte
                info[0] = (rtpData[18] & 0xC0) >> 6;
                // info must hold at least three entries and seq at least one; they are filled only
                // when a new NALU begins and keep earlier values otherwise.
                info[1] = mCurrentNaluSeq;
                info[2] = getAudioOffset(rtpData);
                seq[0] = RTPUtils.getSequence(rtpData);
            }

            int packType = RTPUtils.getSliceType(rtpData);
            LogUtil.i(TAG, "packType = " + packType);
            if (RTP_FU_A == packType) {
                switch (getPackTypeInNalu(rtpData)) {
                case NALU_START_PACKAGE: {
                    int lenStart = rtpLen - RTP_PAYLOAD_HEADER;
                    // A 1024-byte start packet gives lenStart 999: the payload goes to index 5
                    // onward and mDataLen becomes 1004.
                    if (!isRecvStartPack && canAppend(nalu, 5, lenStart)) {
                        nalu[4] = RTPUtils.jointNaluHeader(rtpData);
                        System.arraycopy(rtpData, RTP_PAYLOAD_HEADER, nalu, 5, lenStart);
                        mDataLen = lenStart + 5;
                        mNaluPackNum++;
                        isRecvStartPack = true;
                        mStartPackSeq = RTPUtils.getSequence(rtpData);
                    }
                    break;
                }

                case NALU_MIDDLE_PACKAGE: {
                    // Middle fragments are appended even if no start arrived; that NALU is then
                    // reported as incomplete at its end.
                    if (RTPUtils.getSequence(rtpData) != mRTPPackSeq) {
                        mRTPPackSeq = RTPUtils.getSequence(rtpData);
                        int lenMiddle = rtpLen - RTP_PAYLOAD_HEADER;
                        if (canAppend(nalu, mDataLen, lenMiddle)) {
                            mNaluPackNum++;
                            System.arraycopy(rtpData, RTP_PAYLOAD_HEADER, nalu, mDataLen, lenMiddle);
                            mDataLen += lenMiddle;
                        }
                    }
                    break;
                }

                case NALU_END_PACKAGE: {
                    if (!isReturnLastNalu) {
                        isReturnLastNalu = true;
                        int lenEnd = rtpLen - RTP_PAYLOAD_HEADER;
                        if (!canAppend(nalu, mDataLen, lenEnd)) {
                            len = RESULT_IMCOMPLETED_DATA;
                        } else {
                        mNaluPackNum++;
                        System.arraycopy(rtpData, RTP_PAYLOAD_HEADER, nalu, mDataLen, lenEnd);
                        mDataLen += lenEnd;
                        if (isRecvStartPack) {
                            // Packets expected from start to end, inclusive: start 100 and end 104
                            // give 5, so with one middle lost mNaluPackNum is 4 and 0 is returned.
                            int recvNum = (int) (RTPUtils.getSequence(rtpData) - mStartPackSeq) + 1;
                            LogUtil.i(TAG, "recvNum = " + recvNum);
                            LogUtil.i(TAG, "mNaluPackNum = " + mNaluPackNum);
                            LogUtil.i(TAG, "fragmentNALU type = " + (nalu[4] & 0x1F));
                            if (mNaluPackNum < recvNum) {
                                len = RESULT_IMCOMPLETED_DATA;
                            } else {
                                len = mDataLen;
                            }
                        } else {
                            len = RESULT_IMCOMPLETED_DATA;
                        }
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
                }
            } else {
                // For rtpLen 123 the 100 payload bytes follow the start code written when this
                // NALU sequence began, and 104 is returned.
                int singleLen = rtpLen - RTP_HEADER;
                isReturnLastNalu = true;
                if (canAppend(nalu, 4, singleLen)) {
                    System.arraycopy(rtpData, RTP_HEADER, nalu, 4, singleLen);
                    len = 4 + singleLen;
                    LogUtil.i(TAG, "singleNALU type = " + (nalu[4] & 0x1F));
                } else {
                    len = RESULT_IMCOMPLETED_DATA;
                }
            }
        }

        return len;
    }

    /**
     * Rejects negative lengths, such as rtpLen 24 minus the 25-byte fragment header, and writes
     * that would run past dest.
     */
    private static boolean canAppend(byte[] dest, int offset, int length) {
        return length >= 0 && offset >= 0 && offset + length <= dest.length;
    }

    private static boolean isNewNalu(byte[] naluPack) {
        int naluSeq = RTPUtils.getNaluSeq(naluPack);
        if (mCurrentNaluSeq != naluSeq) {
            mCurrentNaluSeq = naluSeq;
            return true;
        }

        return false;
    }

    /**
     * The FU header is byte 24; for example 0x85 is a start, 0x45 an end, and 0xC5 (both bits) an
     * error that the switch ignores.
     */
    private static int getPackTypeInNalu(byte[] naluPack) {
        int fuHeader = naluPack[24];
        int startBit = (fuHeader & 0x80) >> 7;
        int endBit = (fuHeader & 0x40) >> 6;
        if (1 == startBit && 0 == endBit) {
            return NALU_START_PACKAGE;
        } else if (0 == startBit && 0 == endBit) {
            return NALU_MIDDLE_PACKAGE;
        } else if (0 == startBit && 1 == endBit) {
            return NALU_END_PACKAGE;
        } else {
            return NALU_ERROR_PACKAGE;
        }
    }
    
    /**
     * Reads bytes 19 to 22 as an int through Utils.byteArray2Int; returns 0 for a null array or
     * one no longer than the header.
     */
    public static int getAudioOffset(byte[] date){
        if(date!=null&&date.length>RTP_HEADER){
            int val =0 ;
            byte aacIndex[] =new byte[4];
            System.arraycopy(date, 19, aacIndex, 0, 4);
            val =Utils.byteArray2Int(aacIndex);
            LogUtil.d("offset="+val+",a[0]"+aacIndex[0]+",a[1]="+aacIndex[1]+",a[2]="+aacIndex[2]+",a[3]="+aacIndex[3]);
            return val;
        }
        return 0;
    }
}
