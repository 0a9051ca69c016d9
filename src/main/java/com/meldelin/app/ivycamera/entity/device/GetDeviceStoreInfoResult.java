package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of storage.json: size of the camera's SD card and the bytes used; the client sets free to
 * total - used.
 */
public class GetDeviceStoreInfoResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private long total;
	private long used;
	private long free;

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}

	public long getFree() {
		return free;
	}

	public void setFree(long free) {
		this.free = free;
	}

}
