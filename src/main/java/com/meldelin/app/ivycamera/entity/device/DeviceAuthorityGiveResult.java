package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of sharing a camera (POST invite.json); userAccount is the mobile or email the grant was
 * sent to, set by the client from the request.
 */
public class DeviceAuthorityGiveResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String userAccount;

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

}
