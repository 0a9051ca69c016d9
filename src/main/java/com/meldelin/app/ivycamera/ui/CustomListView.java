/*
 * A vertical LinearLayout that shows every adapter item at once, each in its own vertical wrapper
 * with an optional divider below, and forwards taps to an ItemClickListener. The configuration
 * setters only store values. notifyChange, which setAdapter also runs, removes all children and
 * rebuilds them from the adapter, so a change shows only after the next rebuild.
 */
package com.meldelin.app.ivycamera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomListView extends LinearLayout implements ICustomListView {


	@SuppressWarnings("unused")
	private static final String TAG = CustomListView.class.getSimpleName();
	protected BaseAdapter adapter;
	/**
	 * color of divider
	 */
	protected int dividerColor;
	/**
	 * 分割线的宽度
	 */
	protected int dividerWidth;

	/**
	 * if show divider
	 */
	protected boolean dividerVisiable;

	/**
	 * divider image resource
	 */
	protected int dividerImageRes;

	protected ItemClickListener onItemClickListener;

	/**
	 * Defaults are a gray divider 2 px high; initAttr then forces vertical orientation and turns
	 * dividers on, ignoring attrs.
	 */
	public CustomListView(Context context) {
		super(context);
		dividerColor = Color.GRAY;
		dividerWidth = 2;
		initAttr(null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dividerColor = Color.GRAY;
		dividerWidth = 2;
		initAttr(attrs);
	}
	
	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public void setDividerImageRes(int dividerImageRes) {
		this.dividerImageRes = dividerImageRes;
	}

	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void setDividerVisiable(boolean dividerVisiable) {
		this.dividerVisiable = dividerVisiable;
	}

	public void notifyChange() {

		// Requires a non-null adapter; with an empty adapter only the top divider remains, and
		// only if dividers are on.
		removeAllViews();

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		if (dividerVisiable) {
			// add top divider
			ImageView firstLine = new ImageView(getContext());
			firstLine.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, dividerWidth));
			firstLine.setBackgroundColor(dividerColor);
			addView(firstLine);
		}

		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			LinearLayout layout = new LinearLayout(getContext());
			layout.setLayoutParams(params);
			layout.setOrientation(VERTICAL);

			// set item viw
			View item = adapter.getView(i, null, null);

			layout.addView(item);

			// set clicl listener
			layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(CustomListView.this, v,
								index, adapter.getItem(index));
					}
				}
			});

			if (dividerVisiable) {
				// add divider bellew
				ImageView divider = new ImageView(getContext());
				divider.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, dividerWidth));
				divider.setBackgroundColor(dividerColor);
				layout.addView(divider);
			}

			addView(layout);
		}

	}

	private void initAttr(AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		// Dividers start enabled, so setDividerVisiable(false) has to come before setAdapter or
		// notifyChange to hide them.
		dividerVisiable = true;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Assigning an adapter rebuilds at once; later data changes need an explicit notifyChange.
	 */
	public void setAdapter(BaseAdapter adpater) {
		this.adapter = adpater;
		notifyChange();
	}

	public void setOnItemClickListener(ItemClickListener onClickListener) {
		this.onItemClickListener = onClickListener;
	}
}
