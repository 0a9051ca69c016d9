/*
 * Arranges every adapter item into rows of numColumns cells built from nested LinearLayouts, with
 * no scrolling or view recycling. It inherits the adapter, divider settings and item listener from
 * CustomListView. Like that class, it discards and recreates all children on each notifyChange,
 * which setAdapter also triggers.
 */
package com.meldelin.app.ivycamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomGridView extends CustomListView {

	@SuppressWarnings("unused")
	protected static final String TAG = CustomGridView.class.getSimpleName();
	/**
	 * setNumColumns does not rebuild, so a new value applies at the next notifyChange; it must be
	 * positive.
	 */
	private int numColumns = 4;

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getNumColumns() {
		return numColumns;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;

	}

	public void notifyChange() {

		this.removeAllViews();

		if (dividerVisiable) {
			// add top divider
			ImageView firstLine = new ImageView(getContext());
			firstLine.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, dividerWidth));
			firstLine.setBackgroundColor(dividerColor);
			addView(firstLine);
		}
		int count = adapter.getCount();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Rounds up so a partial last row is kept: 10 items in 4 columns give 3 rows, the last
		// holding 2 items; index keeps counting past count, so the empty cells are skipped.
		int row = (int) Math.ceil(count / (numColumns * 1.0));
		int index = 0;
		for (int i = 0; i < row; i++) {

			// 记录横着的布局
			LinearLayout rawLayout = new LinearLayout(getContext());
			rawLayout.setLayoutParams(params);
			rawLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout contentlayout = new LinearLayout(getContext());
			contentlayout.setLayoutParams(params);
			contentlayout.setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < numColumns; j++) {
				if (index < count) {
					final int postion = index;
					View item = adapter.getView(postion, null, null);

					// The listener is set on the item view itself and reports the row layout as
					// the parent, plus the item's absolute position.
					item.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

							if (onItemClickListener != null) {
								onItemClickListener.onItemClick(contentlayout,
										v, postion,
										adapter.getItem(postion));
							}

						}
					});
					contentlayout.addView(item);

					// A vertical divider follows every item, including the last one in a row.
					if (dividerVisiable) {
						// divider bettewn column
						ImageView viriticalDivider = new ImageView(getContext());
						viriticalDivider.setLayoutParams(new LayoutParams(
								dividerWidth, LayoutParams.MATCH_PARENT));
						viriticalDivider.setBackgroundColor(dividerColor);
						contentlayout.addView(viriticalDivider);
					}
				}

				index++;
			}

			// With dividers, each row is wrapped in a vertical layout that adds a full-width
			// divider below it; without dividers, the row is added as it is.
			if (!dividerVisiable) {
				addView(contentlayout);
			} else {
				rawLayout.addView(contentlayout);
				// divider buttom
				ImageView divider = new ImageView(getContext());
				divider.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, dividerWidth));
				divider.setBackgroundColor(dividerColor);
				rawLayout.addView(divider);

				addView(rawLayout);
			}
		}

	}



}
