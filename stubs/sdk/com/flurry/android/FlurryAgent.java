package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry SDK's FlurryAgent (analytics); nothing is reported.
 */
public class FlurryAgent {

    public static void logEvent(String eventId) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setGender(byte gender) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }
}
