package com.meldelin.app.ivycamera.util;

/**
 * Reads ADTS header fields from a raw AAC frame. Each getter returns its fallback value when fewer
 * than 7 bytes are given.
 */
public class AudioAacUtils {

    public static final int ADTS_HEADER_LENGTH = 7;
    public static final int MPEG_VERSION_4 = 0x0; // 0x0: MPEG version 4
    public static final int MPEG_VERSION_2 = 0x1; // 0x1: MPEG version 2
    public static final int MPEG_VERSION_ILLEGAL = -1; // the mpeg_versionValue switch to MPEG_VERSION_ILLEGAL(-1) if the mpeg_versionValue is illegal.

    // 16 entries so that every 4-bit index is covered; the reserved indexes map to 0
    private static int[] SamplingFrequency = new int[]{96000,88200,64000,48000,44100,32000,24000,22050,16000,12000,11025,8000,7350,0,0,0};

    /**
     * Gets aac frame length.
     * 
     * @param aacFrame aac frame
     * @return frameLength
     */
    public static int getFrameLength(byte[] aacFrame) {
        int frameLen = 0;
        if (aacFrame.length >= 7) {
            int content0 = aacFrame[3] & 0x03;
            int content1 = aacFrame[4] & 0xFF;
            int content2 = (aacFrame[5] & 0xE0) >> 5;
            // This is the 13-bit frame_length, which counts the 7-byte header too. It takes the
            // two low bits of byte 3, all of byte 4 and the top three bits of byte 5; e.g. 0x00,
            // 0x2E, 0x40 give 0 + 368 + 2 = 370.
            frameLen = (content0 << 11) + (content1 << 3) + content2;
        }
        return frameLen;
    }

    /**
     * Gets MPEG version of aac frame.
     *
     * @param aacFrame aac frame
     * @return mpeg_version
     */
    public static int getMpegVersion(byte[] aacFrame) {
        int mpegVersionValue = MPEG_VERSION_ILLEGAL;
        if (aacFrame.length >= 7) {
            // A single masked bit is always 0 or 1, so ILLEGAL comes only from a frame shorter
            // than the header.
            mpegVersionValue = (aacFrame[1] & 0x08) >> 3;
            if ((mpegVersionValue != AudioAacUtils.MPEG_VERSION_4) && (mpegVersionValue != AudioAacUtils.MPEG_VERSION_2)) {
                mpegVersionValue = MPEG_VERSION_ILLEGAL;
            }
        }
        return mpegVersionValue;
    }

    /**
     * Get sampling frequency from aac frame according to ISO/IEC 13818-7 document.
     * @param aacFrame aac frame
     * @return sampling frequency
     */
    public static int getSamplingFrequency(byte[] aacFrame) {
        int frequencyIndex = 0;
        if (aacFrame.length >= 7) {
            // Bits 2-5 of byte 2; e.g. 0x50 gives index 4, which maps to 44100. Indexes 13-15
            // yield 0.
            frequencyIndex = ((aacFrame[2]& 0x3c) >> 2); //get the sampling_frequency_index which has 4 bits

            if ((frequencyIndex >=0) && (frequencyIndex <= SamplingFrequency.length)) {
                frequencyIndex = SamplingFrequency[frequencyIndex];
            }
            else {
                frequencyIndex = 0;
            }
        }
        return frequencyIndex;
    }

}
