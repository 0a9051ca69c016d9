package com.umeng.analytics;

/**
 * Stand-in for Umeng's AnalyticsConfig (analytics settings); it only keeps the values set.
 */
public class AnalyticsConfig {

    public static Gender sGender;

    private static String appkey;
    private static String channel;

    public static void setAppkey(String key) {
        appkey = key;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }
}
