package com.meldelin.app.ivycamera.entity;

import com.meldelin.app.ivycamera.entity.device.LoginResult;

/**
 * Reply of third_token.json: the same token and account id as a password login.
 */
public class ThirdLoginResult extends LoginResult {

	private static final long serialVersionUID = 1L;

}
