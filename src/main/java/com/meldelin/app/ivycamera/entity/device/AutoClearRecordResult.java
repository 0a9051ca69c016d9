package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of auto_clear_storage.json: whether old records are cleared (state) and after how long
 * (duration), the same keys the setting request sends.
 */
public class AutoClearRecordResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private int state;
	private int duration;

	public int getState() {
		return state;
	}

	public int getDuration() {
		return duration;
	}

}
