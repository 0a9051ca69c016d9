package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of a login (token.json): the session token and the account id.
 */
public class LoginResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String token;

	@SerializedName("account_id")
	private String accountId;

	public String getToken() {
		return token;
	}

	public String getAccountId() {
		return accountId;
	}

}
