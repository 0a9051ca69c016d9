package com.meldelin.app.ivycamera.util;

/**
 * Fixed offsets into a packet: an 8-byte sequence at bytes 2-9, an 8-byte timestamp at 10-17, the
 * NALU sequence byte at 18, and the FU indicator and FU header at 23 and 24.
 */
public class RTPUtils {
    public static final int SEQUENCE_OFFSET = 2;
    public static final int TIMESTAME_OFFSET = 10;
    public static final int NALU_SEQ_OFFSET = 18;
    public static final int PAYLOAD_OFFSET = 23;
    public static final int RTP_NAL_TYPE_A = 28;
    public static final int NALU_TYPE_SEI = 0x06;
    public static final int NALU_TYPE_SPS = 0x07;
    public static final int NALU_TYPE_PPS = 0x08;

    /*
     * Get the RTP packet's sequence
     */
    public static long getSequence(byte[] pack)
    {
        // Packets shorter than 23 bytes yield -1 instead of an exception.
        if(pack.length < PAYLOAD_OFFSET)
            return -1;

        // Big-endian: bytes 00 00 00 00 00 00 01 02 give 0x0102 = 258. Masking with 0xffL stops
        // negative bytes from sign-extending.
        return  (pack[SEQUENCE_OFFSET] & 0xffL) << 56 |
                (pack[SEQUENCE_OFFSET+1] & 0xffL) << 48 |
                (pack[SEQUENCE_OFFSET+2] & 0xffL) << 40 |
                (pack[SEQUENCE_OFFSET+3] & 0xffL) << 32 |
                (pack[SEQUENCE_OFFSET+4] & 0xffL) << 24 |
                (pack[SEQUENCE_OFFSET+5] & 0xffL) << 16 |
                (pack[SEQUENCE_OFFSET+6] & 0xffL) << 8 |
                (pack[SEQUENCE_OFFSET+7] & 0xffL);
    }

    /*
     * Get the RTP packet's timestamp
     */
    public static long getTimestamp(byte[] pack)
    {
        if(pack.length < PAYLOAD_OFFSET)
            return -1;

        return  (pack[TIMESTAME_OFFSET] & 0xffL) << 56 |
                (pack[TIMESTAME_OFFSET+1] & 0xffL) << 48 |
                (pack[TIMESTAME_OFFSET+2] & 0xffL) << 40 |
                (pack[TIMESTAME_OFFSET+3] & 0xffL) << 32 |
                (pack[TIMESTAME_OFFSET+4] & 0xffL) << 24 |
                (pack[TIMESTAME_OFFSET+5] & 0xffL) << 16 |
                (pack[TIMESTAME_OFFSET+6] & 0xffL) << 8 |
                (pack[TIMESTAME_OFFSET+7] & 0xffL);
    }

    public static int getNaluSeq(byte[] pack)
    {

        if(pack.length < PAYLOAD_OFFSET)
            return -1;

        // Only the low 6 bits are kept, so the range is 0..63.
        return  pack[NALU_SEQ_OFFSET] & 0x3f;
    }



    /**
     * RFC 3984 5.6 NAL Unit Octet Usage
     */
    public static int getStartFlag(byte[] pack)
    {
        // Reads index 24, so at least 25 bytes are required.
        if(pack.length < (PAYLOAD_OFFSET +2))
            return -1;

        byte mFlagByte = pack[PAYLOAD_OFFSET +1];
        // Masking before the shift yields 0 or 1 even though the byte is signed.
        return (mFlagByte & 0x80) >> 7 ;
    }

    public static int getEndFlag(byte[] pack)
    {
        if(pack.length < (PAYLOAD_OFFSET +2))
            return -1;

        byte mFlagByte = pack[PAYLOAD_OFFSET +1];
        return (mFlagByte & 0x40) >> 6 ;
    }

    public static int getSliceType(byte[] pack)
    {
        // No length check here: a packet shorter than 24 bytes throws. For an FU-A packet this
        // returns the indicator type, 28.
        byte mSliceByte = pack[PAYLOAD_OFFSET +0];
        return (mSliceByte) & 0x1f;
    }

    /**
     * Return the forbidden_zero_bit according to RFC 3984 Chapter 5.3 "NAL Unit Header"
     */
    public static int getNaluZeroBit(byte[] pack)
    {
        byte sliceByte = pack[PAYLOAD_OFFSET];
        return (sliceByte & 0x80) >> 7;
    }

    /**
     * nal_ref_idc indicates the relative transport priority, e.g., to allow an MANE to discard
     * non-reference pictures or a system to protect reference pictures better than non-reference
     * pictures [RFC3984 chapter 5.3]
     */
    public static int getNalRefIdc(byte[] pack)
    {
        byte sliceByte = pack[PAYLOAD_OFFSET];
        return (sliceByte & 0x60) >> 5;
    }

    /**
     * Return the NAL unit type carried in the low 5 bits of the FU header.
     */
    public static int getNalUnitType(byte[] pack)
    {
        // Unlike getSliceType, this reads the FU header, which gives the type of the fragmented
        // NAL unit.
        byte fuHeader = pack[PAYLOAD_OFFSET +1];
        return fuHeader & 0x1f;
    }


    /*
     * Get the current time in microseconds
     */
    public static long getTimeInMicro()
    {
        long timeMicro;

        // nanoTime has an arbitrary origin, so only differences between results are meaningful.
        long time = System.nanoTime();

        timeMicro = time / 1000;

        return timeMicro;
    }

    /* RFC 3984 FU header
     +---------------+
     |0|1|2|3|4|5|6|7|
     +-+-+-+-+-+-+-+-+
     |S|E|R|  Type   |
     +---------------+
     */
    public static void setStartFlag(byte[] pack, boolean isStart)
    {
        byte mFlagByte = pack[PAYLOAD_OFFSET +1];

        if(isStart)
            mFlagByte |= 0x80;
        else
            mFlagByte &= 0x7F;

        pack[PAYLOAD_OFFSET +1] = mFlagByte;
    }

    /* RFC 3984 FU header
     +---------------+
     |0|1|2|3|4|5|6|7|
     +-+-+-+-+-+-+-+-+
     |S|E|R|  Type   |
     +---------------+
     */
    public static void setEndFlag(byte[] pack, boolean isEnd)
    {
        byte mFlagByte = pack[PAYLOAD_OFFSET +1];

        if(isEnd)
            mFlagByte |= 0x40;
        else
            mFlagByte &= 0xbf;


        pack[PAYLOAD_OFFSET +1] = mFlagByte;

    }


    /**
     * Rebuild the NAL unit header from an FU-A packet:
     * F and NRI (3 bits) from the FU indicator + nal_unit_type (5 bits) from the FU header
     */
    public static byte jointNaluHeader(byte[] mPackBytes)
    {
        // 1 byte FU indicator
        // 1 byte FU header
        byte fuIndicator = mPackBytes[RTPUtils.PAYLOAD_OFFSET];
        byte fuHeader = mPackBytes[RTPUtils.PAYLOAD_OFFSET + 1];

        // Indicator 0x7C and header 0x85 give 0x60 | 0x05 = 0x65.
        return (byte) ((fuIndicator & 0xE0 | fuHeader & 0x1F));
    }



}
