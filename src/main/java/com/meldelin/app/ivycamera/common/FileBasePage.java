/*
 * Base for device pages that work with P2P files, built on BaseDevicePage. initContent creates a
 * P2PBeanDao. The class keeps a list of P2PStatusReceiver objects registered on the application
 * for one broadcast action. registerP2PFileReceiver registers a receiver at once and adds it to
 * the list. onStop unregisters every receiver in the list, and onStart registers them again. It
 * also has helpers for the soft keyboard, removing views from the content layout, marking the file
 * list for reload and starting activities through the host activity.
 */
package com.meldelin.app.ivycamera.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.tw.norvimex.db.P2PBeanDao;
import com.meldelin.app.ivycamera.BaseDevicePage;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.creative.library.p2p.support.P2PStatusReceiver;

import java.util.ArrayList;
import java.util.List;

public abstract class FileBasePage extends BaseDevicePage implements View.OnClickListener {

    /** P2P数据库实例 */
    private P2PBeanDao p2pDao;

    /** 广播监听器 */
    private List<P2PStatusReceiver> receiverList;

    /**
     * 直接销毁页面
     */
    protected void finishThis() {
        // Calls the superclass finish directly, which skips any override of finish in subclasses.
        super.finish();
    }

    /** {@inheritDoc} */
    @Override
    public final Context getContext() {
        // Declared final, so subclasses always get the mContext field inherited from
        // BaseDevicePage.
        return mContext;
    }

    /**
     * 获取Dao对象<br>
     * 调用initContent后可用
     *
     * @return P2PBeanDao
     */
    protected P2PBeanDao getP2PDao() {
        return p2pDao;
    }

    /**
     * 初始化界面，创建Dao对象
     */
    @Override
    public void initContent() {
        super.initContent();
        p2pDao = DaoFactory.createP2PBeanDao();
    }

    /**
     * 判断当前页面所在的Activity是否为任务的根Activity
     *
     * @return boolean
     */
    protected boolean isPageVibility() {
        // Returns whether the host activity is the root of its task.
        return getActivity().isTaskRoot();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onBackKey() {
        // The back key is handled by clickBackBtn and reported as consumed.
        clickBackBtn();
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        // Receivers are registered again before super.onStart. A null or empty list skips this.
        if (null != receiverList && !receiverList.isEmpty()) {
            IntentFilter intentFilter = new IntentFilter(P2PStatusReceiver.ACTION_URL_BROADCAST_RECEIVER);
            for (P2PStatusReceiver l : receiverList) {
                // Registration uses the application object, the same one onStop uses to
                // unregister.
                IPCApplication.getInstance().registerReceiver(l, intentFilter);
            }
        }
        super.onStart();
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        if (null != receiverList && !receiverList.isEmpty()) {
            for (P2PStatusReceiver l : receiverList) {
                IPCApplication.getInstance().unregisterReceiver(l);
            }
        }
        super.onStop();
    }

    /**
     * 注册P2P文件业务的广播接收器
     *
     * @param listener 待注册实例对象
     */
    protected void registerP2PFileReceiver(P2PStatusReceiver listener) {
        if (receiverList == null) {
            receiverList = new ArrayList<P2PStatusReceiver>();
        }
        // There is no duplicate check, so a listener added twice appears twice in the list and is
        // registered again on each onStart.
        receiverList.add(listener);
        IntentFilter intentFilter = new IntentFilter(P2PStatusReceiver.ACTION_URL_BROADCAST_RECEIVER);
        IPCApplication.getInstance().registerReceiver(listener, intentFilter);
    }

    /**
     * 从内容布局窗口移除视图
     *
     * @param view 移除的视图
     */
    protected void removeView(View view) {
        mContentLayout.removeView(view);
    }

    /** 标记文件列表需要重新加载 */
    protected void saveReloadFileListToken() {
        // This only writes the "1" flag; nothing in this class reads or clears it.
        MySharedPreference.getInstance().setStringValue("lly_file_list_update", "1");
    }

    /**
     * 打开或关闭键盘
     * 
     * @param focusView 获得焦点的视图组件
     * @param isShow 是否显示键盘
     */
    protected void setInputMethodStatus(View focusView, boolean isShow) {
        InputMethodManager inputMgmt = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // The view takes focus before showSoftInput is called, and the window's soft input
            // state is set to visible to match.
            focusView.requestFocus();
            inputMgmt.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            // Focus is cleared first, then the keyboard is hidden through the view's window token,
            // and the window state is set to hidden.
            focusView.clearFocus();
            inputMgmt.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * 通过所在的Activity启动页面并等待返回结果
     *
     * @param intent 启动的Intent
     * @param requestCode 请求码
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request goes through the host activity, so the result comes back to the activity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, requestCode);
    }
}
