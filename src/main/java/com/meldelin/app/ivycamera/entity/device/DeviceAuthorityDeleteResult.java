package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of dropping one's own share of a camera (dev_user.json, method=del).
 */
public class DeviceAuthorityDeleteResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String userAccount;

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

}
