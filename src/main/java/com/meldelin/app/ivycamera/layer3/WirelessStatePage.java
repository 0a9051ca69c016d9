/*
 * Shows one device's wireless status as a single-row list. initContent builds the view and an
 * adapter over a shared list, then asks the account manager for the status using the stored login
 * token and the "dev_id" extra. The manager replies through mHandler, which swaps in the new row
 * and ends the refresh indicator.
 */
package com.meldelin.app.ivycamera.layer3;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.adapter.WirelessStateAdapter;
import com.meldelin.app.ivycamera.entity.WirelessStatusResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshBase;
import com.meldelin.creative.library.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class WirelessStatePage extends NavigationPage {
	
	private PullToRefreshListView mRefreshView = null;
	private WirelessStateAdapter mAdapter = null;
	/**
	 * Backing list shared with mAdapter; the handler changes it in place, so the adapter must be
	 * notified after each change.
	 */
	private ArrayList<WirelessStatusResult> list = null;
	private IAccountManager accountManager = null;
	private String devid = "";

	@Override
	public void initContent() {
		super.initContent();

		setContentView(R.layout.layout_wireless_page);
		setTitle(getString(R.string.wireless_state));
		

		mRefreshView = findListViewById(R.id.wireless_refresh);
		// Keeps the list at least 80% of the screen height; for example, a 1920-pixel screen gives
		// Math.round(1536.0f) = 1536.
		mRefreshView.setMinimumHeight(Math.round(GlobalConstants.WindowConstant.SCREEN_HEIGHT * 0.8f));

		list = new ArrayList<WirelessStatusResult>();
		mAdapter = new WirelessStateAdapter(getContext(), list);
		mRefreshView.setAdapter(mAdapter);
		// Pull gestures are off, so the list changes only when the status reply arrives.
		mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter.notifyDataSetChanged();

		accountManager = ManagerFactory.createAccountManager(mHandler);
		String token = MySharedPreference.getInstance().getStringValue("user_login_token");
		devid = getIntentBundle().getString("dev_id");
		// Only sends the request; the result arrives later on mHandler as
		// HANDLER_GET_WIRELESS_STATUS, with a WirelessStatusResult in msg.obj.
		accountManager.getWirelessStatus(token, devid);
		
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IAccountManager.HANDLER_GET_WIRELESS_STATUS:
				WirelessStatusResult result = (WirelessStatusResult) msg.obj;
				if (result != null && result.isOK()) {
					// Keeps at most one row: a later successful reply removes the earlier one
					// before adding itself, so the list goes from [r1] to [r2].
					if(list!=null&&list.size()==1) {
						list.remove(0);
					}
					list.add(result);
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			// Runs for every message, so a failed or null result still stops the refresh
			// indicator.
			mRefreshView.onRefreshComplete();
		}
	};

}
