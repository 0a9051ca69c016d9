package com.meldelin.app.ivycamera.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Click on an item of CustomListView or the custom grids: the layout holding it, the clicked view,
 * its adapter position and item.
 */
public interface ItemClickListener {
	void onItemClick(LinearLayout parent, View view, int position, Object item);
}
