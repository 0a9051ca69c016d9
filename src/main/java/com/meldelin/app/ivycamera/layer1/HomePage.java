/*
 * Hosts three tabs, namely events, camera and file manager. Each tab is a child Page built in
 * initContent and stored in tabMapping under its tab tag. Lifecycle calls and activity results go
 * to every child, and touch and back-key events go first to the selected one. The start tab comes
 * from the intent bundle's "index", 1 by default. Each tab change sends a broadcast, updates
 * currentSelectPage and posts a refresh 500 ms later for pages that implement IUIRefreshToken. A
 * receiver, registered in onStart and removed in onStop, hides or shows the tab bar on the
 * "hide_tabhost" and "show_tabhost" broadcasts.
 */
package com.meldelin.app.ivycamera.layer1;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.Page;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.common.IUIRefreshToken;
import com.meldelin.app.ivycamera.layer2.filemgmt.FileManagerPageTab;
import com.meldelin.app.ivycamera.server.NetData;
import com.meldelin.creative.library.util.LogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 主页面， 两部分构成，下面是底部的tab，切换不同的页面 Tab1 事件 Tab2 摄像头 Tab3 相册 上面部分是标题，或者摄像头名称
 */

public class HomePage extends Page implements TabHost.OnTabChangeListener {
	private static final String TAG = HomePage.class.getSimpleName();

	/** 刷新令牌广播时间 **/
	private static final long REFRESH_TOKEN_PEROID = 30 * 60;

	/**
	 * The what value of the delayed refresh message; cancelTask removes any that are still
	 * pending.
	 */
	private static final int HANDLE_REFRESH = 1;

	/**
	 * Keys "tab1", "tab2" and "tab3" equal the tab spec tags, so the tabId given to onTabChanged
	 * looks up its page directly.
	 */
	private Map<String, Page> tabMapping;

	/**
	 * The page that gets back-key and touch events first, and the target of the delayed refresh.
	 */
	private Page currentSelectPage;
	
	TabBroadReceiver tabBroadReicer;
	
	TabWidget mTabWidget;
	
	LinearLayout mHomeContent;
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (HANDLE_REFRESH == msg.what) {
				// Pages that do not implement IUIRefreshToken are not refreshed.
				if(currentSelectPage instanceof IUIRefreshToken) {
					((IUIRefreshToken) currentSelectPage).refresh();
				}
			}
		}
	};

	public HomePage() {
		super();
	}

	public HomePage(Activity context) {
		super(context);

	}

	@Override
	public void init(Activity context) {
		super.init(context);
	}

	@Override
	public void updateNetData(NetData obj) {
		super.updateNetData(obj);
	}

	@Override
	public void initContent() {
		super.initContent();
		tabMapping = new HashMap<String, Page>();
		
		ViewGroup layout = (ViewGroup) mLayoutInflater.inflate(R.layout.page_home, null);

		TabHost mTabHost = (TabHost) layout.findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) layout.findViewById(android.R.id.tabs);
		mHomeContent = (LinearLayout)layout.findViewById(R.id.layout_home_content);
	
		// A TabHost found through findViewById needs setup() before addTab can be called.
		mTabHost.setup();
		View view1 = mLayoutInflater.inflate(R.layout.tab_event, null);
		View view2 = mLayoutInflater.inflate(R.layout.tab_camera, null);
		View view3 = mLayoutInflater.inflate(R.layout.tab_message, null);

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(view1)
				.setContent(R.id.tab1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(view2)
				.setContent(R.id.tab2));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator(view3)
				.setContent(R.id.tab3));

		// The camera tab in the middle is 134 dp wide and the outer tabs are 113 dp each.
		mTabHost.getTabWidget().getChildTabViewAt(0).getLayoutParams().width = Utils
				.dip2Px(mContext, 113);
		mTabHost.getTabWidget().getChildTabViewAt(1).getLayoutParams().width = Utils
				.dip2Px(mContext, 134);
		mTabHost.getTabWidget().getChildTabViewAt(2).getLayoutParams().width = Utils
				.dip2Px(mContext, 113);

		mTabHost.setOnTabChangedListener(this);
		// 检查是否来自推送的消息
		Bundle bundler = getIntentBundle();
		if (null != bundler) {
			String push = bundler.getString("push_msg");

			// Opening from an alarm push resets the stored PUSH_COUNT to 0.
			if ("push_msg_alarm".equals(push)) {
				MySharedPreference.getInstance().setLongValue(
						"PUSH_COUNT", 0);
			}
		}

		int idx = 1;
		if (null != bundler) {
			idx = bundler.getInt("index", 1);
		}

		// Any index outside the three tabs falls back to the camera tab; for example, index 5
		// becomes 1.
		if (idx < 0 || idx > 2)
			idx = 1;

		// The listener is already set, so choosing a tab other than 0 here calls onTabChanged
		// while tabMapping is still empty. This is why onTabChanged skips a null page and why
		// currentSelectPage is set again below.
		mTabHost.setCurrentTab(idx);

		mContext.setContentView(layout);

		// Page 添加并且跟布局结合
		LinearLayout tabLayout = (LinearLayout) layout.findViewById(R.id.tab1);
		// Each child is built and has initContent called on it before its mLayout is added to the
		// matching tab container.
		EventPage eventPage = new EventPage(mContext);
		eventPage.initContent();
		tabMapping.put("tab1", eventPage);
		tabLayout.addView(eventPage.mLayout);

		LinearLayout tabLayout1 = (LinearLayout) layout.findViewById(R.id.tab3);
		FileManagerPageTab filePage = new FileManagerPageTab(mContext);
		filePage.initContent();
		tabMapping.put("tab3", filePage);
		tabLayout1.addView(filePage.mLayout);

		LinearLayout tabLayout2 = (LinearLayout) layout.findViewById(R.id.tab2);
		CameraPage camerePage = new CameraPage(mContext);
		camerePage.initContent();
		tabMapping.put("tab2", camerePage);
		tabLayout2.addView(camerePage.mLayout);
		tabLayout2.setTag(camerePage);

		// Starts as the page of the tab selected by idx. Only onTabChanged changes it
		// afterwards.
		currentSelectPage = tabMapping.get(mTabHost.getCurrentTabTag());

	}

	@Override
	public void onTabChanged(String tabId) {
		/** 广播通知事件列表页面已切换 **/
		Intent intent = new Intent("com.meldelin.app.ivycamera.layer1.eventlistchangereceiver");
		// The extra carries the fixed value "PAGECHANGE", not the id of the new tab.
		intent.putExtra("tabId", "PAGECHANGE");
		IPCApplication.getInstance().sendBroadcast(intent);
		// Clearing the pending refresh first leaves only the latest one queued. For example, going
		// to tab1 and then to tab3 within 500 ms refreshes only the tab3 page.
		cancelTask();
		LogUtil.d(TAG, "onTabChanged, tabId: " + tabId);
		
		Page page = tabMapping.get(tabId);

		if (null != page)
			currentSelectPage = page;
		
		handler.sendEmptyMessageDelayed(HANDLE_REFRESH, 500);
		
	}

	private void cancelTask() {
		handler.removeMessages(HANDLE_REFRESH);
	}

	/**
	 * Set when the page is created, so a back press within 1.5 s of that already counts as the
	 * second press.
	 */
	private long lastTimeStamp = System.currentTimeMillis();

	@Override
	public boolean onBackKey() {
		// The child page gets the back key first. When it does not use it, the first press shows
		// next_exit and records the time, and a second press within 1500 ms stops the pending
		// refresh and exits the app. The key is always reported as handled.
		if(!currentSelectPage.onBackKey()) {
			if (System.currentTimeMillis() - lastTimeStamp > 1500) {
				showMessage(getString(R.string.next_exit));
				lastTimeStamp = System.currentTimeMillis();
			} else {
				cancelTask();
				IPCApplication.getInstance().exit();
			}		
		}
		return true;
	}
	
	private Collection<Page> getPageList(){
		return tabMapping.values();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each child is started in the HashMap's iteration order, which does not follow the tab
		// order.
		for(Page p : getPageList()) {
			p.onStart();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("hide_tabhost");
		filter.addAction("show_tabhost");
		tabBroadReicer = new TabBroadReceiver();
		// The receiver is created again on each onStart and removed in onStop, so it is active
		// only while the page is visible.
		getActivity().registerReceiver(tabBroadReicer, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		for(Page p : getPageList()) {
			p.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		for(Page p : getPageList()) {
			p.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		for(Page p : getPageList()) {
			p.onStop();
		}
		
		if(tabBroadReicer != null) {
			getActivity().unregisterReceiver(tabBroadReicer);
		}
		// Stops any queued refresh so that none runs on a stopped page.
		cancelTask();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for(Page p : getPageList()) {
			p.onDestroy();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for(Page p : getPageList()) {
			p.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The selected child gets the event first; the base handling runs only when the child does
		// not use it.
		if (currentSelectPage.onTouchEvent(event))
			return true;
		
		return super.onTouchEvent(event);
	}
	
	private class TabBroadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("hide_tabhost")) {
				// The change is applied only on an actual visibility change, so repeated
				// broadcasts leave the margin alone.
				if(mTabWidget.getVisibility() == View.VISIBLE) {
					mTabWidget.setVisibility(View.GONE);
					// The cast requires the parent of mHomeContent to be a FrameLayout; a bottom
					// margin of 0 lets the content take the space of the hidden tab bar.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHomeContent.getLayoutParams();
					params.bottomMargin = 0;
					mHomeContent.setLayoutParams(params);
				}
			} else if(action.equals("show_tabhost")) {
				if(View.GONE == mTabWidget.getVisibility()) {
					mTabWidget.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHomeContent.getLayoutParams();
					// Restores the 60 dp margin that keeps the content above the tab bar.
					params.bottomMargin = Utils.dip2Px(getActivity(), 60);
					mHomeContent.setLayoutParams(params);
				}
			}
		}
		
	}

}
