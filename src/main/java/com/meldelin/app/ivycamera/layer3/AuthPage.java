/*
 * Lets the user look up an account by the text in the search box and grant it authority over the
 * current device, or open AddPhoneContactsPage to choose from phone contacts. The list of existing
 * authority entries, passed in under "AUTH_USER", greys out the add button for accounts already
 * granted or pending. It is replaced in place by the "authList" that the contacts page returns.
 * Search and grant requests go through the account and device managers, and their replies come
 * back through responseMessage, told apart by message.what.
 */
package com.meldelin.app.ivycamera.layer3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.BaseTaskPage;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.contact.ContactsInfo;
import com.meldelin.app.ivycamera.entity.device.AuthAction;
import com.meldelin.app.ivycamera.entity.device.DeviceAuthorityGiveResult;
import com.meldelin.app.ivycamera.entity.device.UploadContactResult;
import com.meldelin.app.ivycamera.entity.device.UserAuthorityResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.IVerifyManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthPage extends BaseTaskPage {
	/**
	 * Request code that onActivityResult checks to recognise the contacts page's reply.
	 */
	private int REQUSET_CODE_AUTH_PAGE = 1123;
	private IAccountManager accountManager;
	private IVerifyManager verifyMgmt;
	private Button add;
	/**
	 * Existing authority entries, checked by profile id in responseMessage and passed on to the
	 * contacts page.
	 */
	private ArrayList<UserAuthorityResult> list;

	@Override
	protected void clickCustomBtn() {
		super.clickCustomBtn();
		Bundle bundle = new Bundle();
		bundle.putString(AddPhoneContactsPage.LIKE_NAME, "");
		bundle.putString(AddPhoneContactsPage.FAMILY_ID, "");
		bundle.putInt(AddPhoneContactsPage.CONTACT_TYPE, 0);
		bundle.putSerializable("device_info", deviceInfo);
		// Passing list lets the contacts page mark contacts that are already granted or pending.
		bundle.putSerializable(AddPhoneContactsPage.REQUEST_PARAM_AUTH_USER, list);
		pageManager.startLayer3Page(AddPhoneContactsPage.class, bundle);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("", "产生了回调");
		// Code 2 comes from AddPhoneContactsPage after an accepted grant and is passed on as -1,
		// Activity.RESULT_OK.
		if (2 == resultCode) {
			this.setResult(-1);
		}
		LogUtil.e("", "requestCode  -> " + requestCode);
		if (requestCode == REQUSET_CODE_AUTH_PAGE) {
			// 接收到了返回的authList数据
				list.clear();
				list.addAll((ArrayList<UserAuthorityResult>) data.getSerializableExtra("authList"));
		}
	}

	@Override
	protected boolean responseMessage(Message message) {
		// Replies that fail responseMsgAndShowError are not handled further here.
		if (responseMsgAndShowError(message)) {
			int type = message.what;
			if (1009 == message.what) {
				dismissDialog();
				DeviceAuthorityGiveResult result = (DeviceAuthorityGiveResult) message.obj;
				if (result.isOK()) {
					showMessage(getString(R.string.authority_success_wait_response), true);
					//等待对方接收之后,不能再添加状态等待状态
					findViewById(R.id.btn_connect).setClickable(false);
					((Button)findViewById(R.id.btn_connect)).setBackgroundResource(R.drawable.btn_gray);
					((Button)findViewById(R.id.btn_connect)).setText(getString(R.string.be_authorising));
					
					// The broadcast asks AuthUserListPage to reload its list of authorised users.
					Intent intent = new Intent();
					intent.setAction(AuthUserListPage.ACTION_RECEIVER_AUTH_USER_REFRESH);
					getActivity().sendBroadcast(intent);
				} else {
					// 错误返回信息处理
					showMessage((new StringBuilder(String.valueOf(getString(R.string.authority_fail))))
							.append(result.getResultMsg()).toString(), true);
				}
			} else if (type == 3093) {
				dismissDialog();
				UploadContactResult result = (UploadContactResult) message.obj;
				// Only the first registered user in the search result is shown and compared.
				if (result.getRegisteredUserList().size() > 0) {
					((RelativeLayout) findViewById(R.id.rl_add_auth)).setVisibility(View.VISIBLE);
					TextView tv_name = (TextView) findViewById(R.id.tv_name);
					String et_search_key = ((EditText) findViewById(R.id.et_search_key)).getText().toString().trim();
					// The label reads nickname followed by the typed search key in brackets, for
					// example "Dana(555123)".
					tv_name.setText(new StringBuilder(String.valueOf(((ContactsInfo) result
							.getRegisteredUserList().get(0)).getNickName())).append("(").append(et_search_key).append(")").toString());
					String my_id = MySharedPreference.getInstance().getStringValue(
							"account_id");
					String other_id = ((ContactsInfo) result
							.getRegisteredUserList().get(0)).getProfileId();
					// 判断是否是自己的账号
					if (my_id.equals(other_id)) {
						findViewById(R.id.btn_connect).setClickable(false);
						((Button)findViewById(R.id.btn_connect)).setBackgroundResource(R.drawable.btn_gray);
						((Button)findViewById(R.id.btn_connect)).setText(getString(R.string.not_effective_authority));
					} else {
						findViewById(R.id.btn_connect).setClickable(true);
						((Button)findViewById(R.id.btn_connect)).setBackgroundResource(R.drawable.selector_add_contacts);
						((Button)findViewById(R.id.btn_connect)).setText(getString(R.string.common_add));
					}
					
					//动态判断list列表，对是否有该联系人进行判断筛选
					for (int i = 0; i< list.size(); i++) {
						if (other_id != null && other_id.equals(list.get(i).getProfileId())) {
							//list列表存在该用户
							findViewById(R.id.btn_connect).setClickable(false);
							((Button)findViewById(R.id.btn_connect)).setBackgroundResource(R.drawable.btn_gray);
							if (list.get(i).getStatus().equals("accept")) {
								//已经被授权了,不能被添加了
								((Button)findViewById(R.id.btn_connect)).setText(getString(R.string.had_been_authorised));
							} else if (list.get(i).getStatus().equals("accredit")) {
								((Button)findViewById(R.id.btn_connect)).setText(getString(R.string.be_authorising));
							} else if (list.get(i).getStatus().equals("reject")) {
								findViewById(R.id.btn_connect).setClickable(true);
								((Button)findViewById(R.id.btn_connect)).setBackgroundResource(R.drawable.selector_add_contacts);
							}
							return true;
						}
					}					
				} else {
					showMessage(getString(R.string.user_not_register), true);
				}
			}
		}
		return true;
	}

	@Override
	public void initContent() {
		super.initContent();
		
		Bundle bundle = getIntentBundle();
		verifyMgmt = ManagerFactory.createVerifyManager();
		accountManager = ManagerFactory.createAccountManager(getHandler());
		//通过Bundle获取是否已经被添加了
		list = new ArrayList<UserAuthorityResult>();
		if(bundle != null){
			Serializable serializable = bundle.getSerializable("AUTH_USER");
			if(serializable instanceof ArrayList<?>){
				list.addAll((List<? extends UserAuthorityResult>) serializable);
			}
		}
		
		setContentView(R.layout.page_auth_user);
		root = (ViewGroup) findViewById(R.id.root);
		// The manager is captured by the click listener below, so tapping anywhere on the root
		// hides the keyboard.
		InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService("input_method");
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//点击根布局,隐藏键盘
				imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
			}
		});
		add = (Button) findViewById(R.id.btn_connect);
		add.setOnClickListener(this);
		setTitle(getString(R.string.authority));
		// Without deviceInfo the search button and list entry get no listeners, so only the
		// message is shown.
		if (deviceInfo == null) {
			showMessage(getString(R.string.no_data_please_retry));
		} else {
			findViewById(R.id.camera_auth_list).setOnClickListener(this);
			findViewById(R.id.camera_auth_list).setBackgroundResource(R.drawable.frame_double_line_style);
			// The contacts list entry stays visible only when Utils.isChinese() returns true.
			if(!Utils.isChinese()){
				findViewById(R.id.camera_auth_list).setVisibility(View.GONE);
			}
			findViewById(R.id.img_search).setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (R.id.img_search == v.getId()) {
			String account = ((EditText) findViewById(R.id.et_search_key)).getText().toString().trim();
			showDialog(getString(R.string.submitting));
			accountManager.searchUserByAccount(account);
		} else if (R.id.btn_connect == v.getId()) {
			showDialog(getString(R.string.submitting));
			// The grant uses the search box text as it is now, so text edited after a search is
			// what gets granted, not necessarily the shown user.
			String authUserMobile = ((EditText) findViewById(R.id.et_search_key)).getText().toString().trim();
			getDeviceManager().deviceAuthorityMgmt(deviceInfo.getDev_id(), AuthAction.ACTION_GIVE, authUserMobile);
		} else if (R.id.camera_auth_list == v.getId()) {
			// 点击跳转到授权分享列表页面
			Bundle bundle = new Bundle();
			bundle.putString(AddPhoneContactsPage.LIKE_NAME, "");
			bundle.putString(AddPhoneContactsPage.FAMILY_ID, "");
			bundle.putInt(AddPhoneContactsPage.CONTACT_TYPE, 0);
			bundle.putSerializable("device_info", deviceInfo);
			//携带有权限分享列表进行传递
			bundle.putSerializable(AddPhoneContactsPage.REQUEST_PARAM_AUTH_USER, list);
			// Started with REQUSET_CODE_AUTH_PAGE so onActivityResult can take back the updated
			// authList.
			pageManager.startLayer3PageForResult(AddPhoneContactsPage.class, bundle, REQUSET_CODE_AUTH_PAGE);
		} else {
			super.onClick(v);
		}
	}
	
	
	private ViewGroup root;
}
