/*
 * Adapts the shared FfmpegManager singleton to the IVideoManager interface by forwarding each call
 * to the matching native method. The boolean methods count any positive native return as success,
 * so 0 or a negative code gives false. The int methods pass the native result through unchanged.
 */
package com.meldelin.app.lib.ffmpeg.impl;

import com.meldelin.app.lib.ffmpeg.IVideoManager;

/**
 * Implement the {@link IVideoManager}
 */
class VideoManagerImpl implements IVideoManager {

	private FfmpegManager ffmpeg;

	public VideoManagerImpl() {
		ffmpeg = FfmpegManager.getInstance();
	}

	@Override
	public boolean init() {
		return ffmpeg.InitAutoResolution() > 0;
	}

	@Override
	public boolean destroy() {
		return ffmpeg.Destroy() > 0;
	}

	@Override
	public int decoding(byte[] h264Data, int nSize, byte[] imgData,
			int[] resolution) {
		return ffmpeg.DecodingAndOutputResolution(h264Data, nSize, imgData, resolution);
	}

	@Override
	public int init(int nWidth, int nHeight) {
		return ffmpeg.Init(nWidth, nHeight);
	}

	@Override
	public int decoding(byte[] h264Data, int nSize, byte[] imgData) {
		return ffmpeg.Decoding(h264Data, nSize, imgData);
	}

	@Override
	public boolean setResolution(int nWidth, int nHeight) {
		return ffmpeg.SetResolution(nWidth, nHeight) > 0;
	}

}
