package com.meldelin.app.ivycamera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file, "ivycamera", opened through
 * IPCApplication on first use. Missing keys give null, 0 or false unless a default is passed.
 */
public class MySharedPreference {

	public static final String FILE_NAME = "ivycamera";

	private static final String KEY_IS_FIRST = "is_first";

	private static MySharedPreference instance;


	private MySharedPreference() {
	}

	/** Looked up on each use, so it always belongs to the running application. */
	private static SharedPreferences prefs() {
		return IPCApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized MySharedPreference getInstance() {
		if (instance == null) {
			instance = new MySharedPreference();
		}
		return instance;
	}

	public boolean contains(String key) {
		return prefs().contains(key);
	}

	public String getStringValue(String key) {
		return prefs().getString(key, null);
	}

	/** A null value removes the key. */
	public void setStringValue(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	public int getIntValue(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public void setIntValue(String key, Integer value) {
		if (value == null) {
			prefs().edit().remove(key).commit();
		} else {
			prefs().edit().putInt(key, value).commit();
		}
	}

	public long getLongValue(String key) {
		return prefs().getLong(key, 0L);
	}

	public void setLongValue(String key, long value) {
		prefs().edit().putLong(key, value).commit();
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

	/** True until the guide has been finished once (setIsFirst(false)). */
	public boolean getIsFirst() {
		return prefs().getBoolean(KEY_IS_FIRST, true);
	}

	public void setIsFirst(boolean isFirst) {
		setBooleanValue(KEY_IS_FIRST, isFirst);
	}

	/** The name typed at the last password login. */
	public String getUserName() {
		return getStringValue("user_name");
	}
}
