/*
 * Behaves like Layer, but when its page does not consume back it finishes the activity with the
 * reverse slide animation; either way back is reported as handled.
 */
package com.meldelin.app.ivycamera;

import android.app.Activity;

public class Layer3 extends Layer {
	/**
	 * 构造
	 */
	public Layer3() {
		super();
	}
	
	/**
	 * 构造
	 * @param context 上下环境
	 * @param page 页面名字
	 */
	public Layer3(Activity context, String page) {
		super(context, page);
	}
	
	/** 初始化 */
	public void init(Activity context, String page) {
		super.init(context, page);
	}

	@Override
	public void initContent() {
		super.initContent();
	}
	
	@Override
	public boolean onBackKey() {
        if (!super.onBackKey()) {
        	mContext.finish();
        	mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }                
        return true;
    }
}
