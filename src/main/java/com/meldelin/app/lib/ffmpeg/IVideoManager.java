package com.meldelin.app.lib.ffmpeg;

/**
 * H.264 software decoder (ffmpeg). The boolean methods report success; the int methods return the
 * native result (the decoded picture size when above zero).
 */
public interface IVideoManager {

    /** Sets up a decoder that finds the picture size from the stream. */
    boolean init();

    int init(int nWidth, int nHeight);

    boolean destroy();

    /** Decodes one unit into imgData (RGBA) and puts width and height into resolution[0..1]. */
    int decoding(byte[] h264Data, int nSize, byte[] imgData, int[] resolution);

    int decoding(byte[] h264Data, int nSize, byte[] imgData);

    boolean setResolution(int nWidth, int nHeight);
}
