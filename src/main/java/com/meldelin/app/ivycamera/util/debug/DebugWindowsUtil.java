/*
 * Static helpers for the debug overlay and debug-mode broadcasts. debugMsg and debugClose share
 * one lazily created DebugInfoWindow anchored at the top centre. The info builders produce device
 * and build text, and notifyDebugModeChange sends the broadcast that DebugModeChangeReceiver
 * subclasses handle.
 */
package com.meldelin.app.ivycamera.util.debug;

import android.content.Intent;
import android.os.Build;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.RequestAddress;

public class DebugWindowsUtil {
	private static DebugInfoWindow window;

	public static void debugMsg(String msg) {
		// Messages are dropped unless the app reports a debug signature, so without one no window
		// is created.
		if (!IPCApplication.getInstance().isDebugSignature()) {
			return;
		}

		if (window == null) {
			window = new DebugInfoWindow();
		}
		window.show(msg, DirectionType.TOP_CENTER);
	}

	public static void debugClose() {
		// Hides the window if one exists; the instance is kept and reused by the next debugMsg.
		if (window != null) {
			window.destroy();
		}
	}

	/** 获取当前设备信息 */
	public static String getCurrentPhoneInfo() {
		// Builds model,release,heightXwidth, with height before width.
		StringBuilder sb = new StringBuilder();
		sb.append(Build.MODEL).append(',');
		sb.append(Build.VERSION.RELEASE);
		sb.append(',').append(GlobalConstants.WindowConstant.SCREEN_HEIGHT).append('X')
				.append(GlobalConstants.WindowConstant.SCREEN_WIDTH);
		return sb.toString();
	}

	public static String getAppVersionInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("VersionName: ").append(Utils.getVersionName(IPCApplication.getInstance()));
		sb.append(", VersionCode: ").append(Utils.getVersionCode(IPCApplication.getInstance()));
		sb.append(", Channel: ").append(IPCApplication.getInstance().getAppChannelName());
		sb.append("\nServer: ").append(RequestAddress.getInstance().getServerPrefix());
		sb.append("\nUmengAppID: ").append(GlobalConstants.DebugConstant.ANALYTICS_UMENG_APP_ID);
		// Width comes before height here, the reverse of getCurrentPhoneInfo.
		sb.append('\n').append(GlobalConstants.WindowConstant.SCREEN_WIDTH).append('X')
				.append(GlobalConstants.WindowConstant.SCREEN_HEIGHT);
		sb.append(", density: ").append(IPCApplication.getInstance().getResources().getDisplayMetrics().density).append(", density-dpi: ").append(IPCApplication.getInstance().getResources().getDisplayMetrics().densityDpi);
		return sb.toString();
	}

	public static void notifyDebugModeChange(boolean isDebug) {
		Intent intent = new Intent(GlobalConstants.DebugConstant.ACTION_DEBUG_MODE_CHANGE);
		// The is_debug key must match the one DebugModeChangeReceiver reads.
		intent.putExtra("is_debug", isDebug);
		IPCApplication.getInstance().sendBroadcast(intent); // 通知程序UI_DEBUG模式发生改变
	}
}
