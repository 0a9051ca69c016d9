/*
 * Holds one process-wide reference to the application object so other code can reach it through
 * getInstance. The reference is set either by the platform calling onCreate when the class is
 * declared in the manifest, or by init, which builds an instance and attaches the given context.
 */
package com.meldelin.app.lib.common.util;

import android.app.Application;
import android.content.Context;

/**
 * Use in AndroidManifest.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * 调试模式
     */
    public static boolean isDebugModel = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static void init(Context context) {
        // An existing instance is replaced only when it has no application context, so repeated
        // calls after setup do nothing.
        if (instance == null || instance.getApplicationContext() == null) {
            instance = new MyApplication();
            instance.attachBaseContext(context);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            throw new NullPointerException("Must be call MyApplication.init(Application) or config AndroidManifest.");
        }
        return instance;
    }
}
