package com.meldelin.app.ivycamera.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the system bars on KitKat and later: a plain view of the bar's height is added to the
 * decor view behind a translucent status (or navigation) bar and painted with the tint. A bar
 * that the window does not make translucent gets no view and its calls do nothing.
 */
public class SystemBarTintManager {

	private static final int DEFAULT_TINT_COLOR = 0x99000000;

	private final View mStatusBarTintView;
	private final View mNavBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		ViewGroup decor = (ViewGroup) win.getDecorView();
		int flags = win.getAttributes().flags;
		Resources res = activity.getResources();
		mStatusBarTintView = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
				? addTintView(decor, barHeight(res, "status_bar_height"), Gravity.TOP) : null;
		mNavBarTintView = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
				? addTintView(decor, barHeight(res, "navigation_bar_height"), Gravity.BOTTOM) : null;
	}

	private static int barHeight(Resources res, String name) {
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	private static View addTintView(ViewGroup decor, int height, int gravity) {
		if (height <= 0) {
			return null;
		}
		View view = new View(decor.getContext());
		view.setBackgroundColor(DEFAULT_TINT_COLOR);
		view.setVisibility(View.GONE);
		decor.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, gravity));
		return view;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		if (mNavBarTintView != null) {
			mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** Paints both bars with a colour. */
	public void setTintColor(int color) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundColor(color);
		}
		if (mNavBarTintView != null) {
			mNavBarTintView.setBackgroundColor(color);
		}
	}

	/** Paints both bars with a drawable. */
	public void setTintResource(int res) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundResource(res);
		}
		if (mNavBarTintView != null) {
			mNavBarTintView.setBackgroundResource(res);
		}
	}
}
