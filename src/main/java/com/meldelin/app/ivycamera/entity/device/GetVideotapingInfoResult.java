/*
 * Holds a recording time and an enable value from a response, both as plain integers.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

public class GetVideotapingInfoResult extends ResponseResult {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The JSON keys time and enable map onto timeSlice and enAble, read through getTime and
	 * getEnAble.
	 */
	@SerializedName("time")
	private int timeSlice;
	
	@SerializedName("enable")
	private int enAble;

	public int getTime() {
		return timeSlice;
	}

	public void setTime(int timeSlice) {
		this.timeSlice = timeSlice;
	}

	public int getEnAble() {
		return enAble;
	}

	public void setEnAble(int enAble) {
		this.enAble = enAble;
	}
	
}
