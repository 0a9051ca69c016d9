/*
 * Maps download callbacks onto a ProgressBar: onStart sets the maximum to the total, onProgress
 * and onFinish set the position, and failures and stops are only logged. setProgressBar must be
 * called before the first callback, since mBar is used without a null check.
 */
package com.tw.norvimex.ui;

import android.widget.ProgressBar;

import com.tw.norvimex.IStatusListener;
import com.meldelin.creative.library.util.LogUtil;

public class StatusListener extends IStatusListener {
	private ProgressBar mBar;
	private static final String TAG = "StatusListener";

	public void setProgressBar(ProgressBar bar) {
		mBar = bar;
	}

	@Override
	public void onStart(long total) {
		log("setMax = " + total);
		// The long total is cast to int, so only values up to Integer.MAX_VALUE fit the bar
		// unchanged.
		mBar.setMax((int) total);
	}

	@Override
	public void onProgress(long position, int kbs) {
		// Logs the rate divided by 1024 with integer division, e.g. 3000 gives 2.
		log("kbs = " + (kbs / 1024));
		mBar.setProgress((int) position);

	}

	@Override
	public void onFinish(long position) {
		mBar.setProgress((int) position);
	}

	@Override
	public void onFailure(long position, int errorCode, String msg) {
		log("onFailure position = " + position + ",errno = " + errorCode
				+ ",msg = " + msg);
	}

	@Override
	public void onStop(long position) {
		log("onStop position = " + position);
	}
	
	public void log(String msg)
	{
		LogUtil.d(TAG, msg);
	}

}
