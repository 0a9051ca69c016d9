package com.meldelin.app.ivycamera.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;

/**
 * Row of equal tabs built from the titles (string array) and icons (drawable array) attributes.
 * The current tab is covered with the mask colour; a tap or setCurrentTab changes it and tells the
 * listener.
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

	public interface OnCurrentTabChangedListener {
		void onCurrentTabChanged(int index);
	}

	private int mCurrentTab = -1;
	private int mMaskColor = 0x33000000;
	private OnCurrentTabChangedListener mListener;

	public TabBar(Context context) {
		this(context, null);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabBar);
		int titlesId = a.getResourceId(R.styleable.TabBar_titles, 0);
		int iconsId = a.getResourceId(R.styleable.TabBar_icons, 0);
		boolean iconAbove = a.getBoolean(R.styleable.TabBar_icon_above_title, true);
		Drawable separator = a.getDrawable(R.styleable.TabBar_seperator);
		float textSize = a.getDimension(R.styleable.TabBar_text_size, 0);
		ColorStateList textColor = a.getColorStateList(R.styleable.TabBar_text_color);
		a.recycle();

		String[] titles = titlesId != 0 ? getResources().getStringArray(titlesId) : new String[0];
		TypedArray icons = iconsId != 0 ? getResources().obtainTypedArray(iconsId) : null;
		int count = Math.max(titles.length, icons != null ? icons.length() : 0);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(context);
			tab.setGravity(Gravity.CENTER);
			if (i < titles.length) {
				tab.setText(titles[i]);
			}
			if (textSize > 0) {
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			if (textColor != null) {
				tab.setTextColor(textColor);
			}
			Drawable icon = icons != null && i < icons.length() ? icons.getDrawable(i) : null;
			if (iconAbove) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			} else {
				tab.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			}
			tab.setTag(i);
			tab.setOnClickListener(this);
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		if (icons != null) {
			icons.recycle();
		}
		if (separator != null) {
			setDividerDrawable(separator);
			setShowDividers(SHOW_DIVIDER_MIDDLE);
		}
		if (count > 0) {
			setCurrentTab(0);
		}
	}

	public void setOnCurrentTabChangedListener(OnCurrentTabChangedListener listener) {
		mListener = listener;
	}

	public void setCurrentTabMaskColor(int color) {
		mMaskColor = color;
		updateMask();
	}

	public void setCurrentTab(int index) {
		if (index == mCurrentTab || index < 0 || index >= getChildCount()) {
			return;
		}
		mCurrentTab = index;
		updateMask();
		if (mListener != null) {
			mListener.onCurrentTabChanged(index);
		}
	}

	private void updateMask() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackground(i == mCurrentTab ? new ColorDrawable(mMaskColor) : null);
			getChildAt(i).setSelected(i == mCurrentTab);
		}
	}

	@Override
	public void onClick(View v) {
		setCurrentTab((Integer) v.getTag());
	}
}
