package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

/**
 * Reply of dev_list.json: the user's cameras (own and shared) under "device".
 */
public class GetDeviceListResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private List<DeviceInfo> device;

	public List<DeviceInfo> getDevice() {
		return device;
	}

	public void setDevice(List<DeviceInfo> device) {
		this.device = device;
	}

}
