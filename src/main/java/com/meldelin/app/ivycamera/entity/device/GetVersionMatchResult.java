/*
 * Carries the DeviceInfo returned with a version match response, on top of the shared
 * ResponseResult fields.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class GetVersionMatchResult extends ResponseResult {
	private static final long serialVersionUID = -546591889224950299L;
	
	private DeviceInfo deviceInfo;

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

}
