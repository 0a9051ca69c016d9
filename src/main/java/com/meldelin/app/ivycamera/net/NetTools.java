/*
 * Returns true only when the device has an active network that reports itself connected.
 */
package com.meldelin.app.ivycamera.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetTools {

	public static boolean isNetConnect(Context mContext) {
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, and that counts as not
		// connected.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		}
		return false;
	}
}
