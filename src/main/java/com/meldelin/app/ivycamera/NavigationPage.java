/*
 * Base page that wraps each screen in a shared frame: a navigation bar with back, title, middle
 * and right controls, a bottom bar, and a content area. initContent builds that frame and makes it
 * the activity's content view. Subclasses must let it run before calling setContentView, setTitle
 * or the other helpers, because those rely on the views it binds. A back click either finishes the
 * activity or pops a fragment from MainActivity's back stack, and the right title triggers the
 * clickCustomBtn hook.
 */
package com.meldelin.app.ivycamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.server.NetData;
import com.meldelin.app.ivycamera.ui.SystemBarTintManager;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;

/**
 * 带导航的基础界面
 */
public abstract class NavigationPage extends Page implements View.OnClickListener, View.OnTouchListener {
    /** BACK布局 */
    protected ViewGroup mBackBtn;

    /** 导航布局 */
    protected ViewGroup mNavigationBar;

    /** 内容布局 */
    protected ViewGroup mContentLayout;

    /** 需要传递的参数 */
    protected Intent mIntent;

    /** 导航页面根布局 */
    protected ViewGroup mNavigationPage;

    protected LinearLayout mLlBottom;

    /** back箭头 */
    protected Button backArrow;

    /** back文字 */
    private TextView mBackName;

    /** 顶部标题 */
    protected TextView tvMiddleTitle;

    /** 中间按钮 */
    private ImageButton ibtnMiddle;

    /** 右边自定制功能 */
    private TextView tvRightTitle;

    private float fx = 0;
    private float fy = 0;

    public NavigationPage() {
    }

    public NavigationPage(Activity context) {
        init(context);
    }

    @Override
    public void init(Activity context) {
        super.init(context);
        // The launching intent is kept so subclasses can read the arguments passed to this page.
        mIntent = context.getIntent();
    }

    @Override
    public void updateNetData(NetData obj) {
        super.updateNetData(obj);
    }

    @Override
    public void initContent() {
        // From API 19 the status bar is made translucent, and the status and navigation bars are
        // tinted an opaque blue (alpha 255).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            setTranslucentStatus(true);
            SystemBarTintManager mTintManager = new SystemBarTintManager(getActivity());
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
           mTintManager.setTintColor(Color.argb(255, 22, 166, 242));
        }
        // 初始化
        mNavigationPage = (ViewGroup) mLayoutInflater.inflate(R.layout.navigation_page, null);

        // 绑定内容
        mContentLayout = (ViewGroup) mNavigationPage.findViewById(R.id.contentLayout);

        // 绑定导航布局
        mNavigationBar = (ViewGroup) mNavigationPage.findViewById(R.id.navigationBar);

        //HomePage 底部
        mLlBottom= (LinearLayout) mNavigationPage.findViewById(R.id.ll_bottom);

        // 绑定BACK布局
        mBackBtn = (ViewGroup) mNavigationBar.findViewById(R.id.backBtn);

        // 绑定BACK事件
        mBackBtn.setOnClickListener(this);

        // 绑定BACK按钮
        backArrow = (Button) mBackBtn.findViewById(R.id.backArrow);

        // 绑定BACK按钮事件

        backArrow.setOnClickListener(this);

        // 绑定BACK文字
        mBackName = (TextView) mNavigationBar.findViewById(R.id.backName);
        mBackName.setTextColor(Color.parseColor("#ffffff"));
        tvMiddleTitle = (TextView) mNavigationBar.findViewById(R.id.tv_middle_title);
        ibtnMiddle = (ImageButton) mNavigationBar.findViewById(R.id.btn_middle);
        // Goes through an overridable method, so a subclass can supply a different right-side
        // view; whatever it returns must be non-null, because a click listener is set on it next.
        tvRightTitle = initRightTitleView();
        tvRightTitle.setOnClickListener(this);

        // 隐藏back文字
        mBackName.setVisibility(View.GONE);
        // Replaces the activity's whole content with the frame; the page's own layout is added
        // later into mContentLayout.
        mContext.setContentView(mNavigationPage);
    }

    protected void setBackgroundColor(int color) {
        mContentLayout.setBackgroundColor(color);
    }

    protected TextView initRightTitleView() {
        return (TextView) mNavigationPage.findViewById(R.id.tv_right_title);
    }

    /**
     * 获取导航栏中间按钮
     * 
     * @return
     */
    protected ImageButton getMiddleImageButton() {
        return ibtnMiddle;
    }

    /**
     * 获取右边自定制功能
     * 
     * @return
     */
    protected TextView getRightTitleView() {
        return tvRightTitle;
    }

    /**
     * 设置页面视图
     * 
     * @param layoutResID
     */
    protected ViewGroup setContentView(int layoutResID) {
        // The inflated layout fills the content area in both directions, and its root is returned
        // so the caller can look up views. Each call adds another child rather than replacing the
        // previous one.
        ViewGroup viewGroup = (ViewGroup) mLayoutInflater.inflate(layoutResID, null);
        mContentLayout.addView(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return viewGroup;
    }

    /**
     * 设置页面标题
     * 
     * @param title
     */
    protected void setTitle(String title) {
        tvMiddleTitle.setText(title);
    }

    /**
     * 获取Title控件
     * 
     * @return
     */
    public TextView getTvMiddleTitle() {
        return tvMiddleTitle;
    }

    /**
     * 查找视图
     * 
     * @param id
     * @return
     */
    protected View findViewById(int id) {
        // Searches the whole frame, so ids in the navigation and bottom bars are found as well as
        // content views.
        return mNavigationPage.findViewById(id);
    }

    /**
     * @see Activity#getString(int) .
     * @param resId
     * @param formatArgs
     * @return
     */
    protected final String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        /*
         * 返回布局和返回箭头都响应返回
         */
        if (v.getId() == R.id.backBtn || v.getId() == R.id.backArrow) {
            clickBackBtn();
        } else if (v.getId() == R.id.tv_right_title) {
            clickCustomBtn();
        }
    }

    /**
     * 点击Back事件
     */
    protected void clickBackBtn() {
        // Assumes the host is MainActivity; any other activity makes this cast fail. With 0 or 1
        // back-stack entries the activity finishes with the reverse slide; with 3 entries, for
        // example, one is popped and 2 remain.
        int backStackEntryCount = ((MainActivity) mContext).getSupportFragmentManager()
                .getBackStackEntryCount();
        if (backStackEntryCount != 0) {// 当前界面来自push Fragment
            if (backStackEntryCount == 1) { // 当前界面只有一层 则back回调用界面退出
                mContext.finish();
                mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            } else {// 大于一层 弹出返回栈 即关闭当前界面，回到上一层Fragment
                ((MainActivity) mContext).getSupportFragmentManager().popBackStack();
            }
        } else { // 不是来自push Fragment 则back回调用界面退出
            mContext.finish();
            mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    /**
     * 点击右边自定制功能
     */
    protected void clickCustomBtn() {
    }

    /**
     * 查找视图
     * 
     * @param id
     * @return
     */
    protected PullToRefreshListView findListViewById(int id) {
        // The id must belong to a PullToRefreshListView, or the cast fails. Pulling works from
        // both ends, but the custom pull, release and refreshing labels go only to the start
        // (header) loading layout. The loading drawable is cleared for all layouts and the divider
        // is removed.
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(id);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(true, false).setPullLabel(
                mContext.getString(R.string.pull_to_refresh_pull_label1));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                mContext.getString(R.string.pull_to_refresh_release_label1));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                mContext.getString(R.string.pull_to_refresh_refreshing_label1));
        listView.getLoadingLayoutProxy().setLoadingDrawable(null);
        listView.getRefreshableView().setDivider(null);
        return listView;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        // Returning true consumes every touch on a view that uses this listener, so that view's
        // own touch handling never runs.
        return true;
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent-status bit and AND with its complement clears it, leaving
            // every other window flag unchanged; setAttributes then applies the change to the
            // window.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
