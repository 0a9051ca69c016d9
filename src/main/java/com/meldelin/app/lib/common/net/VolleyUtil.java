package com.meldelin.app.lib.common.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meldelin.app.lib.common.util.MyApplication;

/**
 * Holds the one Volley request queue of the lib managers, built on the application context.
 */
public final class VolleyUtil {

    private static VolleyUtil instance;

    private RequestQueue requestQueue;

    private VolleyUtil() {
    }

    public static synchronized VolleyUtil getInstance() {
        if (instance == null) {
            instance = new VolleyUtil();
        }
        return instance;
    }

    public synchronized RequestQueue getVolleyRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MyApplication.getInstance().getApplicationContext());
        }
        return requestQueue;
    }
}
