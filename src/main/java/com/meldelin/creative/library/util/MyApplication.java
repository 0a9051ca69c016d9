/*
 * Application subclass that keeps one static instance so library code can reach a Context without
 * passing one around. The instance comes either from the system calling onCreate, when the class
 * is declared in the manifest, or from init wrapping a host application's context. getInstance
 * fails fast when neither has happened. The instance also carries a P2P uid and a Handler for
 * other code to set and read.
 */
package com.meldelin.creative.library.util;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class MyApplication extends Application {

	public static boolean isDebugModel = false;
	private static MyApplication instance;
	private Handler handler;
	private String p2pUid = "YOUR_P2P_UID";

	public String getP2pUid() {
		return this.p2pUid;
	}

	public void setP2PUid(String _uid) {
		this.p2pUid = _uid;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
	}

	public static void init(Context application) {
		// A new instance is built only when none exists or when the existing one has no
		// application context, so a manifest-created instance is not replaced by later init calls.
		if (instance == null || instance.getApplicationContext() == null) {
			instance = new MyApplication();
			instance.attachBaseContext(application);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Throws with a setup message instead of returning null, so callers such as TaskExecutor fail
	 * at the point of use when setup was skipped.
	 */
	public synchronized static MyApplication getInstance() {
		if (instance == null) {
			throw new NullPointerException("Must be call MyApplication.init(Application) or config AndroidManifest.");
		}

		return instance;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler nHandler) {
		this.handler = nHandler;
	}

}
