package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for Umeng's MobclickAgent (analytics). Nothing is reported. Online parameters are the
 * ones last published with publishConfigParams (as Umeng's server would deliver them): they go to
 * the online-config listener when published and at each updateOnlineConfig, and getConfigParams
 * returns "" for a key without one, as the SDK does.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void reportError(Context context, Throwable e) {
    }

    public static void openActivityDurationTrack(boolean enable) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void updateOnlineConfig(Context context) {
        if (onlineListener != null) {
            onlineListener.onDataReceived(online);
        }
    }

    private static UmengOnlineConfigureListener onlineListener;
    private static JSONObject online = new JSONObject();

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        onlineListener = listener;
    }

    public static String getConfigParams(Context context, String key) {
        return online.optString(key, "");
    }

    /** The server side: new online parameters, delivered to the app's listener. */
    public static void publishConfigParams(JSONObject params) {
        online = params;
        if (onlineListener != null) {
            onlineListener.onDataReceived(params);
        }
    }
}
