package com.meldelin.app.ivycamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar whose dragging can be switched off without greying it out as setEnabled would.
 */
public class CustomSeekBar extends SeekBar {

	private boolean mTouchable = true;

	public CustomSeekBar(Context context) {
		super(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchable(boolean touchable) {
		mTouchable = touchable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mTouchable && super.onTouchEvent(event);
	}
}
