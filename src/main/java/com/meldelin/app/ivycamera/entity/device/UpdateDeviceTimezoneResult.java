package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of timezone.json; deviceId is the camera of the request, set by the client.
 */
public class UpdateDeviceTimezoneResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
