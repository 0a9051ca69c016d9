package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's UmengOnlineConfigureListener (online parameters).
 */
public interface UmengOnlineConfigureListener {

    void onDataReceived(JSONObject data);
}
