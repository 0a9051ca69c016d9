/*
 * Exposes native ffmpeg routines to Java through a lazily created singleton: video decoder setup
 * and decoding, file muxing, and audio encoding and decoding. Each group is made of create or init
 * calls, work calls and release calls. The native library is loaded by name in the static block on
 * first use of the class. A failed load is only logged, and load offers a second way in from an
 * explicit file path.
 */
package com.meldelin.app.lib.ffmpeg.impl;

import android.util.Log;

/**
 *
 * FfmpegManager, jni support interface for ffmpeg.
 */
public class FfmpegManager {

	private static final String TAG = FfmpegManager.class.getSimpleName();

	private static FfmpegManager mInstance;

	public static final int AVMEDIA_TYPE_VIDEO = 0;
	public static final int AVMEDIA_TYPE_AUDIO = 1;

	public static final int CODEC_ID_AAC = 0x00015002;
	public static final int CODEC_ID_ADPCM_G726 = 0x0001100b;
	private static final int CODEC_ID_ADPCM_IMA_QT = 0x00011000;
	private static final int CODEC_ID_MP2 =	0x00015000;

	private FfmpegManager() {

	}

	public static FfmpegManager getInstance() {
		if (mInstance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// building an instance.
			synchronized(FfmpegManager.class) {
				if (mInstance == null) {
					mInstance = new FfmpegManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * This is the alternative to the by-name load in the static block. System.load expects an
	 * absolute path to the library file.
	 */
	public static void load(String libFilePath) {
		System.load(libFilePath);
		System.out.println("load ffmpeg ok, libFilePath: " + libFilePath);
	}

	static {
		try {
			System.loadLibrary("ffmpeg");
			Log.d(TAG, "load ffmpeg ok.");
		} catch(Throwable ule) {
			Log.w(TAG, "warning, loadLibrary(ffmpeg) fail: " + ule.getMessage());
		}
	}

	public native int Init(int nWidth, int nHeight);

	public native int InitAutoResolution();

	public native int SetResolution(int nWidth, int nHeight);

	public native int Decoding(byte[] h264Data, int nSize, byte[] imgData);

	public native int DecodingAndOutputResolution(byte[] h264Data, int nSize, byte[] imgData, int[] resolution);

	public native int Destroy();

	public native int GetVersion();

	/**
	 * Judge whether support AAC audio decode.
	 */
	public native int IsSupportAAC();

	/**
	 * Judge whether support H264 video decode.
	 */
	public native int IsSupportH264();

    public native int initMuxer();

    public native int muxFile2File(String path, String path2, String ext);

    public native int startMuxer(String path, int len);

    public native void writeFrame(byte[] data, int len);

    public native int releaseMuxer();

	public native int createEncoder(int codecId, int in_sample_rate, int in_channel_count, int out_bit_rate);

	public native int encodeAudio(byte[] pcmBytes, byte[] audioBytes);

	public native int releaseEncoder();

	public native int createDecoder2(int codecId, int in_sample_rate, int in_channel_count, int out_bit_rate);

	public native int decodeAudio2(byte[] audioBytes, byte[] pcmBytes);

	public native int releaseDecoder2();

	public native int close();
}
