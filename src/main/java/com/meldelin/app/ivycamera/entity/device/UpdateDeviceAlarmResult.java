/*
 * Extends ResponseResult with one flag, read through isEnable and written through setEnable.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class UpdateDeviceAlarmResult extends ResponseResult {
	private static final long serialVersionUID = 7576523292758676365L;
	private boolean isEnable;

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

}
