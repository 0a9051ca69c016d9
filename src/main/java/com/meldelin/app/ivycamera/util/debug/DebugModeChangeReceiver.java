/*
 * Base broadcast receiver for debug-mode changes; subclasses implement debugModeChange and get the
 * is_debug extra, which is false when absent.
 */
package com.meldelin.app.ivycamera.util.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;

public abstract class DebugModeChangeReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Forwards when the action is the debug-mode-change action, or when analytics allows
		// opening debug mode.
		if (GlobalConstants.DebugConstant.ACTION_DEBUG_MODE_CHANGE.equals(intent.getAction()) || AnalyticsUtil.getInstance().isEnableOpenDebug()) {
			debugModeChange(intent.getBooleanExtra("is_debug", false));
		}
	}

	protected abstract void debugModeChange(boolean isDebug);
}
