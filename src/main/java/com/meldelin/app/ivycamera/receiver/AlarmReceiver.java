/*
 * Broadcast receiver whose onReceive is empty, so each broadcast it receives is ignored.
 */
package com.meldelin.app.ivycamera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
