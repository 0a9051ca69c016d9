package com.meldelin.app.ivycamera.codec;

/**
 * 解码器接口,用于定义硬解和软解的界面
 */
public interface Decoder {
	/** 最小录像长度 小于这个值将应删除 */
	public static final long MIN_RECORD_SIZE = 1024 * 100;
	/** 最大录像尺 */
	public static final long MAX_RECORD_SIZE = 1024 * 1024 * 500;

	/**
	 * 关闭解码器
	 */
	public abstract void closeDecoder();

	/**
	 * 解码并显示
	 * 
	 * @param data
	 */
	public abstract void decodeAndDisplay(byte[] data);

	/**
	 * 设置分辨率
	 * 
	 * @param arg0
	 * @param arg1
	 * @return
	 */
	public abstract int setResolution(int arg0, int arg1);

	/**
	 * 截图
	 */
	public abstract void snapshot();

	/**
	 * 开始录像
	 */
	public abstract void startRecord();

	/**
	 * 停止录像
	 * 
	 * @return
	 */
	public abstract boolean stopRecord();
	
	/**
	 * 设备分辨率变化重置flag
	 */
	public abstract void resetResolutionFlag();
	
	/**
	 * 暂停录像
	 */
	public abstract void pauseRecord();
	
	/**
	 * 继续录像
	 */
	public abstract void continueRecord();
}
