package com.meldelin.app.lib.audioengine.impl;

/**
 * Java front end for the native AudioEngine library. Every method works on modules held on the
 * native side.
 */
public class AudioEngineManager {
	private static AudioEngineManager mInstance = null;

	/**
	 * Return codes of the native calls, as listed in the method docs.
	 */
	public static int OPERATION_OK = 0;
	public static int OPERATION_FAIL = -1;

	public static int VOICE_ERROR = -1;
	public static int VOICE_NONACTIVE = 0;
	public static int VOICE_ACTIVE = 1;

	/**
	 * Lazily creates one shared instance. The recorder and the player both go through it, so they
	 * reach the same native modules.
	 */
	public static AudioEngineManager getInstance() {
		if (mInstance == null) {
			mInstance = new AudioEngineManager();
		}
		return mInstance;
	}

	static {
		// This must run before any native method is called. If the library is missing, class
		// initialization fails.
		System.loadLibrary("AudioEngine");
	}

	private AudioEngineManager() {
	}

	/**
	 * 创建并初始化降噪模块
	 * 
	 * @return
	 */
	public native int createNsProc(int fs);

	/**
	 * 对录制的语音进行降噪
	 * 
	 * @param inData
	 *            输入的语音数据
	 * @param outData
	 *            降噪后的语音数据
	 * @return 0-成功，-1-失败
	 */
	public native int nsProc(float[] inData, float[] outData);

	/**
	 * 删除降噪模块并释放资源
	 * 
	 * @return 0-成功，-1-失败
	 */
	public native int releaseNsProc();

	/**
	 * 创建并初始化AECM模块
	 * 
	 * @return 0-成功，-1-失败
	 */
	public native int createAecmProc(int fs);

	/**
	 * 对录制的语音进行回声消除
	 * 
	 * @param nearendNoisy
	 *            输入的语音数据
	 * @param nearendClean
	 *            降噪后的语音数据
	 * @param out
	 *            回声消除后的语音数据
	 * @param size
	 *            数据长度
	 * @return 传入数据的大小，-1-处理失败
	 */
	public native int aecmProc(short[] nearendNoisy, short[] nearendClean, short[] out, int size);

	/**
	 * 删除AECM模块并释放资源
	 * 
	 * @return 0-成功，-1-失败
	 */
	public native int releaseAecmProc();

	/**
	 * 创建并初始化VAD模块
	 * 
	 * @return 0-成功，-1-失败
	 */
	public native int createVadProc();

	/**
	 * VAD 语音激活检测
	 * 
	 * @param data
	 * @param size
	 * @return -1-error, 0-non-active, 1-active
	 */
	public native int vadProc(short[] data, int size, int mode);

	/**
	 * 删除VAD模块并释放资源
	 * 
	 * @return 0-成功，-1-失败
	 */
	public native int releaseVadProc();

	/**
	 * Add far end signals,
	 * 
	 * @param data
	 * @param size
	 * @return
	 */
	public native int bufferFarend(short[] data, int size);

}
