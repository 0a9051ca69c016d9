/*
 * Binds one Page to the hosting activity and forwards events to it. The page is named by a class
 * name and created by reflection in initContent. Until that succeeds mPage is null, so the update
 * and message methods do nothing, while the lifecycle, back, result and touch methods call it
 * directly. updateNetData and updateUI run under one shared lock so they never overlap; update and
 * showMessage take no lock. LayerDelegate lists what a page must answer, and setDelegate(mPage)
 * compiles only because Page is one.
 */
package com.meldelin.app.ivycamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.meldelin.app.ivycamera.server.NetData;

/**
 * 对话层
 */
public class Layer implements MainActivity.MainActivityDelegate {
    protected Activity mContext;
    protected String mPageName;
    protected LayerDelegate mDelegate;
    protected Page mPage;

    /**
     * Private lock guarding the two page updates below; any other method that must not interleave
     * with them has to take it too.
     */
    private Object mObj = new Object();

    /**
     * 构造
     */
    public Layer() {
    }

    /**
     * 构造
     * 
     * @param context
     *            上下环境
     * @param page
     *            页面名字
     */
    public Layer(Activity context, String page) {
        init(context, page);
    }

    /**
     * 初始化
     */
    public void init(Activity context, String page) {
        mContext = context;
        mPageName = page;
    }

    /**
     * 更新数据
     */
    public void updateNetData(NetData obj) {
        if (null != mPage) {
            synchronized (mObj) {
                mPage.updateNetData(obj);
            }
        }
    }

    /**
     * 页面更新
     */
    public void update(Object obj) {
        if (null != mPage) {
            mPage.update(obj);
        }
    }

    /**
     * 更新界面
     */
    public void updateUI(Bundle bundle) {
        if (null != mPage) {
            synchronized (mObj) {
                mPage.updateUI(bundle);
            }
        }
    }

    public void showMessage(String errorMsg, boolean bool) {
        if (null != mPage) {
            mPage.showMessage(errorMsg, bool);
        }
    }

    public void showMessage(String errorMsg) {
        if (null != mPage) {
            mPage.showMessage(errorMsg);
        }
    }

    public void showMessage(int strResid) {
        if (null != mPage) {
            mPage.showMessage(strResid);
        }
    }

    /**
     * mPageName must name a Page subclass with a public no-argument constructor. For example, a
     * home page class name yields a new instance that receives the activity, becomes the delegate
     * and then builds its content. Any exception is only printed. A null or empty name skips
     * creation, but the transition is still applied.
     */
    @Override
    public void initContent() {
        if (null != mPageName && mPageName.length() > 0) {
            try {

                Class<?> t = Class.forName(mPageName);
                mPage = (Page) t.newInstance();
                mPage.init(mContext);
                setDelegate(mPage);
                mPage.initContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 覆盖系统的上一个activity的切换动画
        mContext.overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * Returns the page's answer: true means the page consumed the back press.
     */
    @Override
    public boolean onBackKey() {
        return mPage.onBackKey();
    }

    @Override
    public void onStart() {
        mPage.onStart();

    }

    @Override
    public void onResume() {
        mPage.onResume();

    }

    @Override
    public void onPause() {
        mPage.onPause();

    }

    @Override
    public void onStop() {
        mPage.onStop();

    }

    @Override
    public void onDestroy() {
        mPage.onDestroy();

    }

    protected void setDelegate(LayerDelegate delegate) {
        mDelegate = delegate;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPage.onTouchEvent(event);
    }

    /**
     * Callbacks a page receives from its layer; beyond those in MainActivityDelegate it adds
     * dialog creation and activity results.
     */
    protected interface LayerDelegate {
        /**
         * 初始化内容
         */
        public void initContent();

        /**
         * 返回键
         */
        public boolean onBackKey();

        /**
         * 生命周期
         */
        public void onStart();

        public void onResume();

        public void onPause();

        public void onStop();

        public void onDestroy();

        /** new Dialog */
        public Dialog onCreateDialog(int id);

        public void onActivityResult(int requestCode, int resultCode,
                Intent data);

        public boolean onTouchEvent(MotionEvent event);
    }
}
