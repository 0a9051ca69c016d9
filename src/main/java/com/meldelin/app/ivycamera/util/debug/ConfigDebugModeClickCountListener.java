/*
 * Counts quick repeated taps and, once a fast run is long enough, calls the application's
 * updateDebugStatus and returns its result; it returns false at once when analytics does not allow
 * opening debug mode.
 */
package com.meldelin.app.ivycamera.util.debug;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.creative.library.util.LogUtil;

public class ConfigDebugModeClickCountListener {
	private static final String TAG = ConfigDebugModeClickCountListener.class.getSimpleName();
	private long timeStamp = System.currentTimeMillis();
	private int count = 0;
	private int currentVersion = 7;

	public boolean count() {
		if (!AnalyticsUtil.getInstance().isEnableOpenDebug()) { // 不允许进入Debug模式
			return false;
		}

		boolean openSuccess = false;
		// A gap over 800 ms restarts the run at zero, so the tap after a pause counts as 0; with a
		// threshold of 7, the eighth tap of a quick run triggers and the count resets.
		if (System.currentTimeMillis() - timeStamp > 800) {
			count = 0;
		} else {
			count++;
		}
		timeStamp = System.currentTimeMillis();
		if (count >= currentVersion) {
			openSuccess = IPCApplication.getInstance().updateDebugStatus();
			count = 0;
			LogUtil.d(TAG, "updateDebugStatus: " + openSuccess);
		}
		return openSuccess;
	}
}
