package com.meldelin.app.ivycamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelin.app.ivycamera.R;

/**
 * Row of page dots under the camera gallery: one dot per card, the current one highlighted.
 */
public class IndicatorLayout extends LinearLayout {

	public IndicatorLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public IndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addIndicator(int count, int selected) {
		removeAllViews();
		int margin = Math.round(4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(i == selected ? R.drawable.camera_indicator_selected
					: R.drawable.camera_indicator_normal);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			addView(dot, lp);
		}
	}

	public void clear() {
		removeAllViews();
	}
}
