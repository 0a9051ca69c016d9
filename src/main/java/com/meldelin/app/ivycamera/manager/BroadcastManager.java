package com.meldelin.app.ivycamera.manager;

import android.content.Context;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.storage.GlobalConstants;

/**
 * Base of the managers that keep state for the signed-in account: they hold the token they were
 * set up with and check it against the current account's token.
 */
public class BroadcastManager {

	protected Context mContext;
	protected String mToken;

	protected BroadcastManager() {
		mContext = IPCApplication.getInstance();
	}

	/**
	 * The token of the current account.
	 */
	protected String getToken() {
		return GlobalConstants.getAccountInfo().getToken();
	}

	/**
	 * True when no token is held yet, or when the account's token is no longer the one held.
	 */
	protected boolean isTokenChange() {
		return TextUtils.isEmpty(mToken) || !mToken.equals(getToken());
	}
}
