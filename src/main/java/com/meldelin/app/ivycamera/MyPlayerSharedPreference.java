package com.meldelin.app.ivycamera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player settings (sound, overlays) in their own SharedPreferences file, "ivycamera_player".
 */
public class MyPlayerSharedPreference {

	public static final String FILE_NAME = "ivycamera_player";

	private static MyPlayerSharedPreference instance;


	private MyPlayerSharedPreference() {
	}

	/** Looked up on each use, so it always belongs to the running application. */
	private static SharedPreferences prefs() {
		return IPCApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized MyPlayerSharedPreference getInstance() {
		if (instance == null) {
			instance = new MyPlayerSharedPreference();
		}
		return instance;
	}

	public boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
