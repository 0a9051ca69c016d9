package com.meldelin.app.ivycamera;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's own stack of open activities, so that logout and exit can close them all at once.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		for (Iterator<Activity> it = mActivities.iterator(); it.hasNext();) {
			Activity old = it.next();
			if (old.isFinishing()
					|| (Build.VERSION.SDK_INT >= 17 && old.isDestroyed())) {
				it.remove();
			}
		}
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	/** Finishes every activity added so far and empties the stack. */
	public synchronized void exit() {
		for (Activity activity : mActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}
}
