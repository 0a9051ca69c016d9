package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of alarm_period.json: alarm on (1) or off (0) and its daily window in minutes, under the
 * same keys the update request sends.
 */
public class GetDeviceAlarmInfoResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	@SerializedName("alarm_state")
	private int enable;

	@SerializedName("alarm_start")
	private int start;

	@SerializedName("alarm_end")
	private int end;

	public int getEnable() {
		return enable;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

}
