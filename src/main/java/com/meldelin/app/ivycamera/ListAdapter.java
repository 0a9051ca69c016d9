/*
 * Lets a list be driven by a callback object instead of a subclass. Row count and row views come
 * from the delegate, and item objects are not exposed: getItem is null and getItemId is 0 for
 * every position.
 */
package com.meldelin.app.ivycamera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 适配器
 */
public class ListAdapter extends BaseAdapter {
	private ListAdapterDelegate mListAdapterDelegate;
	
	/**
	 * 构造
	 */
	public ListAdapter(ListAdapterDelegate listAdapterDelegate) {
		mListAdapterDelegate = listAdapterDelegate;
	}
	
	@Override
	public int getCount() {
		return mListAdapterDelegate.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View contertView, ViewGroup viewGroup) {
		// The recycled row view is passed through unchanged, so reusing it is up to the delegate.
		return mListAdapterDelegate.getView(position, contertView, viewGroup);
	}
	
	/**
	 * 内部接口
	 */
	public interface ListAdapterDelegate {
		/** 数目
		 * @return 数目 */
		public int getCount();
		/**
		 * 显示
		 * @return 当前选择的视图 */
		public View getView(int position, View contertView, ViewGroup viewGroup);
	}
}
