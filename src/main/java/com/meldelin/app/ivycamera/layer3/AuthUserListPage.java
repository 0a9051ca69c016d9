/*
 * Shows the users a device is shared with, lets one of them be removed, and opens AuthPage to add
 * more. initContent registers a broadcast receiver, creates the list that backs the adapter, and
 * calls loadData, which sends an ACTION_LIST request for the device. The reply comes back to
 * responseMessage as message 1015; entries with role level "1" are filtered out, and the rest are
 * copied into that same list. A confirmed removal sends ACTION_RECOVER with the user's profile id,
 * and a successful 1011 reply triggers another load. Reloads also come from the refresh broadcast,
 * from a RESULT_OK activity result, and from tapping the no-data view.
 */
package com.meldelin.app.ivycamera.layer3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.BaseTaskPage;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.adapter.UserAuthorityListAdapter;
import com.meldelin.app.ivycamera.entity.analytics.AnalyticsEvent;
import com.meldelin.app.ivycamera.entity.device.AuthAction;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityListResult;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityRecoverResult;
import com.meldelin.app.ivycamera.entity.device.UserAuthorityResult;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity authorized user management page
 *
 */
public class AuthUserListPage extends BaseTaskPage {
	
	/**
	 * Entries whose role level equals this value are dropped from the list before it is displayed.
	 */
	private final String TAG_OWN = "1";
	/**
	 * 刷新授权用户列表的广播
	 */
	public static String ACTION_RECEIVER_AUTH_USER_REFRESH = "com.meldelin.app.ivycamera.layer3.refreshAuth";
	/**
	 * 授权用户列表
	 */
     private ArrayList<UserAuthorityResult> list;
     private final String TAG=AuthUserListPage.class.getSimpleName();
     private UserAuthorityListAdapter adapter;
     private ListView layoutDataList;
     private View layoutNoData;
     private CustomDialog mDeleteDialog;
     private AuthUserReceiver receiver;
     
     /**
      * 注销广播及其他资源
      */
     @Override
 	public void onDestroy() {
 		// Pairs with the registration in initContent, which happens whether or not deviceInfo is
 		// present.
 		getActivity().unregisterReceiver(receiver);
 		super.onDestroy();
 	}
     
    /**
     * 添加授权用户
     */
 	@Override
 	protected void clickCustomBtn() {
 		super.clickCustomBtn();
 		Bundle data = new Bundle();
        data.putString("LIKE_NAME", "");
        data.putString("FAMILY_ID_LIST", "");
        data.putInt("CONTACT_TYPE", 0);
        data.putSerializable("device_info", deviceInfo);
        // Passes the users already shown so AuthPage receives the current authorised list.
        data.putSerializable("AUTH_USER", list);//已授权用户列表
        pageManager.startLayer3Page(AuthPage.class, data);
 	}
     
    /**
     * 返回列表再取获取数据
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return reloads; any other result leaves the current list as it is.
		if(Activity.RESULT_OK == resultCode){
			loadData(getString(R.string.refresh_data));
		}
	}

	@Override
	protected boolean responseMessage(Message msg) {
		// When responseMsgAndShowError returns false, only message 1017 gets a visible follow-up,
		// the retry view; when it returns true, 1017 is ignored and only 1015 and 1011 are
		// handled.
		if(!responseMsgAndShowError(msg)){
			if(1017 == msg.what){
				//刷新数据异常，显示重试按钮
				showFefreshData(true);
			}			
		}else if(1017 != msg.what){
			if(1015 == msg.what){
				if(msg.obj instanceof DeviceAuthorityListResult){
					DeviceAuthorityListResult result = (DeviceAuthorityListResult)msg.obj;
					// The list is cleared in place rather than replaced, because the adapter holds
					// this exact instance; a reload therefore replaces the entries instead of
					// appending to them.
					if(!list.isEmpty()){
						list.clear();
					}
					boolean isNeedRetry = false;
					if(result.isOK()){
						List<UserAuthorityResult> tempList = result.getAccountList();
						if(null != tempList && !tempList.isEmpty()){
							for (int i = 0; i < tempList.size(); i++) {
								if(TAG_OWN.equals(tempList.get(i).getRoleLevel())){
									tempList.remove(i);
									// Stepping back keeps the element that shifted into slot i
									// from being skipped; for example, with [A(1), B(1), C(2)], A
									// is removed, i returns to 0, B is then removed, and only C is
									// kept.
									i--;
								}
							}
							list.addAll(tempList);
						}
						
					}
					// This covers a failed result, an empty reply and a reply containing only
					// role-1 entries; in each case the retry view is shown.
					if(list.isEmpty()){
						showMessage(getString(R.string.no_data_please_retry));
						isNeedRetry = true;
					}
					showFefreshData(isNeedRetry);
					adapter.notifyDataSetChanged();
				}
				//取消请求框
				dismissDialog();
			}else if(1011 == msg.what){
				if(msg.obj instanceof DeviceAuthorityRecoverResult){
					DeviceAuthorityRecoverResult result = (DeviceAuthorityRecoverResult)msg.obj;
					showMessage(result.isOK() ? getString(R.string.operator_success) : getString(R.string.operator_fail));
					dismissDialog();
					if(result.isOK()){
						loadData(getString(R.string.refresh_data));
					}
					adapter.notifyDataSetChanged();
					// Returns early because the dialog was already dismissed; a 1011 message
					// without this result type only dismisses the dialog below.
					return true;
				}
				//取消请求框
				dismissDialog();
			}
		}
		return true;
	}

	@Override
	public void initContent() {
		super.initContent();
		//设备分享模块
		AnalyticsUtil.getInstance().logEvent(getContext(), AnalyticsEvent.TAG_MODULE_GRANT);
		//注册广播
		receiver = new AuthUserReceiver();
		IntentFilter filter = new IntentFilter(ACTION_RECEIVER_AUTH_USER_REFRESH);
		getActivity().registerReceiver(receiver, filter);
		//分享按钮
		TextView rightTitle = getRightTitleView();
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText("");
		rightTitle.setBackgroundResource(R.drawable.bg_user_authority_click_share);
		
		// The list must exist before the adapter is built on it, because both share the same
		// instance.
		list = new ArrayList<UserAuthorityResult>();
		setContentView(R.layout.page_auth_user_list);
		setTitle(Utils.getString(R.string.share_user));

		// Without deviceInfo, no views or adapter are set up and no request is sent.
		if (this.deviceInfo == null) {
			showMessage(getString(R.string.request_failed_retry));
		} else {
			layoutNoData = this.findViewById(R.id.layout_no_data);
			layoutDataList = (ListView)this.findViewById(R.id.lst_auth_user_list);
			String devName = deviceInfo.getAlias();
			//设置监听
			adapter = new UserAuthorityListAdapter(list, getActivity(), devName);
			adapter.setClickListener(this);
			layoutDataList.setAdapter(adapter);
			loadData(getString(R.string.refresh_data));
		}
	}
	
	private void showFefreshData(boolean isNeedRetry){
		if(isNeedRetry){
			//重新设置无数据页面的高度
			ViewGroup.LayoutParams layout = layoutNoData.getLayoutParams();
			// The empty view is sized to three quarters of the screen height; for example, a
			// height of 1920 gives Math.round(1440.0f) = 1440.
			layout.height = Math.round(GlobalConstants.WindowConstant.SCREEN_HEIGHT * 0.75f);
			layoutNoData.setLayoutParams(layout);
			layoutNoData.setVisibility(View.VISIBLE);
			// A tap on the empty view goes to onClick, which starts a reload.
			layoutNoData.setOnClickListener(this);
			layoutDataList.setVisibility(View.GONE);
		}else{
			layoutNoData.setVisibility(View.GONE);
			layoutDataList.setVisibility(View.VISIBLE);
		}

	}

	
	@Override
	public void onClick(View v) {
		//删除授权用户
		if(R.id.tv_recover_user_author == v.getId()){
			// Only a tag holding a UserAuthorityResult leads to removal; any other tag is ignored,
			// but the click is still consumed.
			Object tag = v.getTag();
			if(tag instanceof UserAuthorityResult){
				deleteUserAuthority((UserAuthorityResult)tag);
			}
			return;
		}else if(R.id.layout_no_data == v.getId()){
			//点击无数据重新加载
			loadData(getString(R.string.refresh_data));
			return;
		}
		super.onClick(v);
	}
	
	//加载数据
    private void loadData(String title){
    	// The dialog opened here stays up until responseMessage dismisses it on a 1015 or 1011
    	// reply.
    	showDialog(title);
		//向设备发起拉取请求
    	getDeviceManager().deviceAuthorityMgmt(deviceInfo.getDev_id(), AuthAction.ACTION_LIST, null);
	}
	
	//删除指定用户权限
	private void deleteUserAuthority(final UserAuthorityResult user){
		// The profile id is captured now so the confirm callback can send it later.
		final String userProfileId = user.getProfileId();
		mDeleteDialog = new CustomDialog(mContext);
		mDeleteDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener(){
			@Override
			public void onCustomClick(int id, boolean ok) {
				 // Only a confirmation sends the removal request; a cancel does nothing further.
				 if (ok) {
					 showDialog(getString(R.string.submitting));
					 deviceInfo.getDev_id();
					 getDeviceManager().deviceAuthorityMgmt(deviceInfo.getDev_id(), AuthAction.ACTION_RECOVER, userProfileId);
				 }
			}
		});
		mDeleteDialog.show(0, getString(R.string.prompt), Utils.getString(R.string.whether_remove_share, user.getUserName()));
	}
	
	class AuthUserReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_RECEIVER_AUTH_USER_REFRESH.equals(intent.getAction())){
				loadData(getString(R.string.refresh_data));
			}
		}
	}


}
