/*
 * Broadcast receiver that tracks whether any network, Wi-Fi and mobile data are available and
 * notifies subclasses when connectivity changes. init registers it for connectivity broadcasts.
 * Each broadcast runs checkNet, which refreshes the three cached flags, and then calls
 * onNetChanage. The getters return those cached flags, while netIsAvailable queries the system
 * directly without touching them.
 */
package com.meldelin.creative.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化广播处理
 */
public abstract class NetUtil extends BroadcastReceiver {

	/**
	 * These cached flags start false and change only in checkNet, so the getters report false
	 * until the first check or broadcast.
	 */
	private boolean netUsable;
	private boolean wifi;
	private boolean mobile;
	private final static String TAG = NetUtil.class.getSimpleName();

	/**
	 * 注册Receiver
	 */
	public void init(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
	}

	/**
	 * 检查是否有网络
	 */
	public void checkNet(Context context) {
		// If the system service is missing or a query throws, the flags keep their earlier values;
		// the finally block logs whatever values they hold either way.
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				netUsable = (info != null && info.isAvailable());
				//检查WIFI
				info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				wifi = (info != null && info.isAvailable());
				//检查MOBILE
				info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				mobile = (info != null && info.isAvailable());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LogUtil.d(TAG, "netUsable == " + netUsable);
			LogUtil.d(TAG, "wifi == " + wifi);
			LogUtil.d(TAG, "mobile == " + mobile);
		}
	}

	/**
	 * 检测网络是可用
	 */
	public boolean isNetUsable() {
		return netUsable;
	}

	/**
	 * 检测网络是可用
	 */
	public static boolean netIsAvailable(Context context) {
		boolean netUsable = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				netUsable = (info != null && info.isAvailable());
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "netIsAvailable error.", e);
		}
		return netUsable;
	}

	/**
	 * 检查是否有wifi连接
	 */
	public boolean isWifi() {
		return wifi;
	}

	/**
	 * 检查是否有mobile连接
	 */
	public boolean isMobile() {
		return mobile;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// The flags are refreshed before the callback, so a subclass reading isWifi or
			// isMobile inside onNetChanage sees the state after this change.
			checkNet(context);
			onNetChanage();
		}
	}

	protected abstract void onNetChanage();


}
