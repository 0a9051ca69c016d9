package com.meldelin.app.ivycamera.ui;

import android.widget.BaseAdapter;

/**
 * A non-scrolling list that builds one child per adapter item.
 */
public interface ICustomListView {
	void setAdapter(BaseAdapter adapter);

	BaseAdapter getAdapter();

	void notifyChange();

	void setOnItemClickListener(ItemClickListener listener);
}
