package com.meldelin.creative.library.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide thread pool plus a main-looper Handler. The pool grows as needed, because several
 * callers run blocking work (transfers, streams) on it. destroy() shuts the pool down; init() or
 * the next execute() creates a new one.
 */
public final class ThreadUtil {

	private static final String TAG = ThreadUtil.class.getSimpleName();
	private static ThreadUtil instance;

	private ExecutorService pool;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private ThreadUtil() {
	}

	public static synchronized ThreadUtil getInstance() {
		if (instance == null) {
			instance = new ThreadUtil();
		}
		return instance;
	}

	public synchronized void init() {
		if (pool == null || pool.isShutdown()) {
			pool = Executors.newCachedThreadPool();
		}
	}

	public void execute(Runnable task) {
		ExecutorService current;
		synchronized (this) {
			init();
			current = pool;
		}
		current.execute(task);
	}

	public void runOnUiThread(Runnable task) {
		uiHandler.post(task);
	}

	public synchronized void destroy() {
		if (pool != null) {
			LogUtil.d(TAG, "destroy, shutdown pool.");
			pool.shutdownNow();
			pool = null;
		}
	}
}
