/*
 * Fetches the accounts bound to the current user and mirrors them into shared preferences and the
 * global account info. run creates an account manager with the handler field and requests the bind
 * list with the token, and the reply arrives as what 3065. responseMsgAndShowError decides
 * success. For an OK, non-empty list, parseUserBindInfos rewrites each known binding type and
 * clears any type missing from the list. The handler comes from the no-argument Handler
 * constructor, so it uses the looper of the thread that constructs this task, which may differ
 * from the thread that calls run.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.GetUserBindListResult;
import com.meldelin.app.ivycamera.entity.device.UserBindInfoResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.SessionConfig;
import com.meldelin.creative.library.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class GetUserBindInfoTask implements Runnable {
	private final static String TAG = GetUserBindInfoTask.class.getSimpleName();
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 3065:
				if (responseMsgAndShowError(msg, false)) {
					Object obj = msg.obj;
					if (obj instanceof GetUserBindListResult) {
						GetUserBindListResult result = (GetUserBindListResult) obj;
						if (result.isOK()) {
							List<UserBindInfoResult> list = result.getBindAcountList();
							// An empty or null list changes nothing, so stored bindings stay as
							// they were.
							if (list != null && list.size() > 0)
								parseUserBindInfos(list);
						}
					}
				}
				break;

			}
		};
	};
	private String token;
	private Context context;

	public GetUserBindInfoTask(String token, Context context) {
		this.token = token;
		this.context = context;
	}

	@Override
	public void run() {
		LogUtil.e(TAG, "run");
		updateUserInfo(token);
	}

	private void updateUserInfo(String token) {
		IAccountManager accountManager = ManagerFactory.createAccountManager(handler);
		accountManager.getUserBindInfo(token);

	}

	/**
	 * Returns true only when arg2 is 0 and obj is a ResponseResult whose isOK is true. A nonzero
	 * arg2, or any other obj, yields false.
	 */
	protected boolean responseMsgAndShowError(Message msg, boolean isNeedShowErrorMsg) {
		String resultMsg;
		String errorMsg;
		String resultCode;
		boolean isResponseSuccess = false;
		Bundle bd = msg.getData();
		String smg = bd.getString("msg");
		// A nonzero arg2 is looked up as an error code, with the generic retry string as fallback;
		// this branch never sets success.
		if (msg.arg2 != 0) {
			resultMsg = GlobalConstants.ReturnCode.getMessageByReturnCode("" + msg.arg2);
			if (TextUtils.isEmpty(resultMsg)) {
				resultMsg = context.getString(R.string.request_failed_retry);
			}

			if (SessionConfig.getInstance().isEnableShowErrorCode()) {
				resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + msg.arg2;
			}

		} else if (msg.obj instanceof ResponseResult) {
			ResponseResult r = (ResponseResult) msg.obj;
			resultCode = r.getResultCode();
			isResponseSuccess = r.isOK();
			resultMsg = r.getResultMsg();

			if (!isResponseSuccess) {
				errorMsg = GlobalConstants.ReturnCode.getMessageByReturnCode(resultCode);
				if (!TextUtils.isEmpty(errorMsg)) {
					resultMsg = errorMsg;
				}

				if (SessionConfig.getInstance().isEnableShowErrorCode()) {
					resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + resultCode;
				}
				// Result code 10020006 also clears the saved login token and password.
				if ("10020006".equals(resultCode)) {
					MySharedPreference.getInstance().setStringValue("user_login_token", "");
					MySharedPreference.getInstance().setStringValue("userPwd", "");
					new Bundle();
				}
			}
		}
		return isResponseSuccess;
	}

	/**
	 * Builds a map from bindType to account. If a type appears twice, the later entry wins:
	 * entries email→a then email→b leave b.
	 */
	private void parseUserBindInfos(List<UserBindInfoResult> list) {
		HashMap<String, String> bindMap = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			UserBindInfoResult bindUser = list.get(i);
			bindMap.put(bindUser.getBindType(), bindUser.getBindAccount());
		}
		// save userAccount
		String accountId = MySharedPreference.getInstance().getStringValue("account_id");

		/* save mobile info */
		if (bindMap.containsKey("mobile")) {
			// For mobile, email and username, the account value itself also becomes a preference
			// key, and the account id is stored under it.
			MySharedPreference.getInstance().setStringValue("phone",
					bindMap.get("mobile"));
			GlobalConstants.getAccountInfo().setPhoneNumber(bindMap.get("mobile"));
			// 保存用户登录的accountid至SharedPares
			MySharedPreference.getInstance().setStringValue(bindMap.get("mobile"), accountId);
		} else {
			MySharedPreference.getInstance().setStringValue("phone", null);
			// 当用户解绑账号后，该值会变为null，应及时更新本地存储
			GlobalConstants.getAccountInfo().setPhoneNumber(null);
		}
		/* save email info */
		if (bindMap.containsKey("email")) {
			MySharedPreference.getInstance().setStringValue("email",
					bindMap.get("email"));
			GlobalConstants.getAccountInfo().setEmailAddress(bindMap.get("email"));
			// 保存用户登录的accountid至SharedPares
			MySharedPreference.getInstance().setStringValue(bindMap.get("email"), accountId);
		} else {
			MySharedPreference.getInstance().setStringValue("email", null);
			// 当用户解绑账号后，该值会变为null，应及时更新本地存储
			GlobalConstants.getAccountInfo().setEmailAddress(null);
		}
		/* save wechat info */
		if (bindMap.containsKey("WeChat")) {
			// WeChat, Weibo_sina and QQ bindings are kept only in the in-memory account info, not
			// in preferences.
			GlobalConstants.getAccountInfo().setWechatAccount(bindMap.get("WeChat"));
		} else {
			// 当用户解绑账号后，该值会变为null，应及时更新本地存储
			GlobalConstants.getAccountInfo().setWechatAccount(null);
		}
		/* save weibo info */
		if (bindMap.containsKey("Weibo_sina")) {
			GlobalConstants.getAccountInfo().setWeboAccount(bindMap.get("Weibo_sina"));
		} else {
			// 当用户解绑账号后，该值会变为null，应及时更新本地存储
			GlobalConstants.getAccountInfo().setWeboAccount(null);
		}
		/* save qq info */
		if (bindMap.containsKey("QQ")) {
			GlobalConstants.getAccountInfo().setQqAcccount(bindMap.get("QQ"));
		} else {
			// 当用户解绑账号后，该值会变为null，应及时更新本地存储
			GlobalConstants.getAccountInfo().setQqAcccount(null);
		}
		/* save username */
		if (bindMap.containsKey("username")) {
			MySharedPreference.getInstance().setStringValue("user_name2",
					bindMap.get("username"));
			GlobalConstants.getAccountInfo().setUserName(bindMap.get("username"));
			// 保存用户登录的accountid至SharedPares
			MySharedPreference.getInstance().setStringValue(bindMap.get("username"), accountId);
		} else {
			MySharedPreference.getInstance().setStringValue("user_name2", null);
			// 当用户解绑账号后，该值会变为null，应及时更新本地存储
			GlobalConstants.getAccountInfo().setUserName(null);
		}
	}
}
