package com.meldelin.app.lib.common.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelin.app.lib.common.util.MyApplication;

/**
 * Settings of the lib modules (server address, push binding), kept in their own preferences file
 * "common". Missing strings read as "", missing ints as 0.
 */
public final class CommonSharedPreference {

    private static final String PREFERENCE_NAME = "common";

    private static CommonSharedPreference instance;

    private final SharedPreferences preferences;

    private CommonSharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CommonSharedPreference getInstance() {
        if (instance == null) {
            instance = new CommonSharedPreference(MyApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
