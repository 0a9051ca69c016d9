/*
 * Abstract base for list adapters that keeps the Context and a LayoutInflater for subclasses.
 * ViewItem pairs any row object with a selected flag.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class BaseCustomAdapter extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater = null;

	public BaseCustomAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected static class ViewItem {
		protected Object obj;
		protected boolean select;

		protected ViewItem(Object obj, boolean select) {
			super();
			this.select = select;
			this.obj = obj;
		}
	}

}
