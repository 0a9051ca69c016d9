/*
 * Syncs the account's profile and bound accounts with the server and caches the bindings locally.
 * run reads a per-account flag from preferences. When the flag is set it requests the bind list
 * directly; otherwise it first sends the nickname as a profile update, and the handler requests
 * the bind list when that reply arrives. The bind-list reply is checked and, if it holds a
 * non-empty list, copied into preferences and the shared account info.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.IPCApplication;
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

public class UpdateUserProfileServiceTask implements Runnable {

    private static String TAG = UpdateUserProfileServiceTask.class.getSimpleName();
    private String token;
    private String nickName;

    /**
     * Set in run; the handler uses it for the follow-up bind-list request, so run must come before
     * any reply.
     */
    IAccountManager accountManager;

    public UpdateUserProfileServiceTask(String token, String nickName) {
        super();
        this.token = token;
        this.nickName = nickName;
    }

    @Override
    public void run() {
        accountManager = ManagerFactory.createAccountManager(handler);
        try {
            //Add_Profile_+account_id
            String key = "Add_Profile_" + MySharedPreference.getInstance().getStringValue("account_id");
            if (MySharedPreference.getInstance().getBooleanValue(key)) {
                accountManager.getUserBindInfo(token);
            } else {
                accountManager.updateUserProfile(token, nickName);
            }
        } catch (Exception e) {
            // Any exception from the preference reads or the request is logged and swallowed, so
            // run ends normally.
            LogUtil.e(TAG, "updateUserProfile error.", e);
        }
    }

    /**
     * Same return rule as in UpdateUserInfoTask: true only for a ResponseResult whose isOK is
     * true, and false for a nonzero arg2 or any other obj. On code 10020006 it clears the saved
     * login token and password.
     */
    protected boolean responseMsgAndShowError(Message msg, boolean isNeedShowErrorMsg) {
        boolean isResponseSuccess = false;
        String errorMsg = null;

        Bundle b = msg.getData();
        String errorMessage = b.getString("msg");
        String resultMsg = "";
        if (msg.arg2 != 0) {
            errorMsg = GlobalConstants.ReturnCode.getMessageByReturnCode(String.valueOf(msg.arg2));
            if (TextUtils.isEmpty(errorMsg)) {
                //请求失败,请稍后重试...
                errorMsg = IPCApplication.getInstance().getString(R.string.request_failed_retry);
            }

            resultMsg = errorMsg;

            if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                resultMsg += ("\n" + Utils.getString(R.string.msg_error_code_title) + msg.arg2);
            }

        } else if (msg.obj instanceof ResponseResult) {
            ResponseResult r = (ResponseResult) msg.obj;

            String resultCode = r.getResultCode();
            isResponseSuccess = r.isOK();
            resultMsg = r.getResultMsg();

            if (!isResponseSuccess) {
                errorMsg = GlobalConstants.ReturnCode.getMessageByReturnCode(resultCode);
                if (!TextUtils.isEmpty(errorMsg)) {
                    resultMsg = errorMsg;
                }

                if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                    resultMsg += ("\n" + Utils.getString(R.string.msg_error_code_title) + resultCode);
                }

                if ("10020006".equals(resultCode)) {
                    MySharedPreference.getInstance().setStringValue("user_login_token", "");
                    MySharedPreference.getInstance().setStringValue("userPwd", "");

                    Bundle args = new Bundle();
                }
            }
        }
        return isResponseSuccess;
    }
    
    private void parseUserBindInfos(List<UserBindInfoResult> list){
        // Keyed by bind type, so a type listed twice keeps its last account.
        HashMap<String, String> bindMap = new HashMap<String, String>();
        for (int i=0; i<list.size();i++){
            UserBindInfoResult bindUser = list.get(i);
            bindMap.put(bindUser.getBindType(), bindUser.getBindAccount());
        }
        
        String accountId = MySharedPreference.getInstance().
                getStringValue("account_id");
        // Each type found is written to the account info; mobile, email and username also go to
        // preferences, plus a reverse entry keyed by the account value that maps back to
        // account_id. A type not found is set to null. Example: [(mobile, 123), (QQ, q1)] sets
        // phone to 123, stores 123 -> accountId, sets QQ to q1, and nulls email, WeChat, Weibo and
        // username.
        if (bindMap.containsKey("mobile")) {
            MySharedPreference.getInstance().setStringValue("phone", 
                    bindMap.get("mobile"));
            GlobalConstants.getAccountInfo().setPhoneNumber(bindMap.get("mobile"));
            MySharedPreference.getInstance().setStringValue(bindMap.get("mobile"), accountId);
        } else {
            MySharedPreference.getInstance().setStringValue("phone", null);
            GlobalConstants.getAccountInfo().setPhoneNumber(null);
        }
        
        if (bindMap.containsKey("email")) {
            MySharedPreference.getInstance().setStringValue("email", 
                    bindMap.get("email"));
            GlobalConstants.getAccountInfo().setEmailAddress(bindMap.get("email"));
            MySharedPreference.getInstance().setStringValue(bindMap.get("email"), accountId);
        } else {
            MySharedPreference.getInstance().setStringValue("email", null);
            GlobalConstants.getAccountInfo().setEmailAddress(null);
        }
        
        // WeChat, Weibo and QQ bindings are kept only in the shared account info, not in
        // preferences.
        if (bindMap.containsKey("WeChat")) {
            GlobalConstants.getAccountInfo().setWechatAccount(bindMap.get("WeChat"));
        } else {
            GlobalConstants.getAccountInfo().setWechatAccount(null);
        }
        
        if (bindMap.containsKey("Weibo_sina")) {
            GlobalConstants.getAccountInfo().setWeboAccount(bindMap.get("Weibo_sina"));
        } else {
            GlobalConstants.getAccountInfo().setWeboAccount(null);
        }
        
        if (bindMap.containsKey("QQ")) {
            GlobalConstants.getAccountInfo().setQqAcccount(bindMap.get("QQ"));
        } else {
            GlobalConstants.getAccountInfo().setQqAcccount(null);
        }
        
        if (bindMap.containsKey("username")) {
            MySharedPreference.getInstance().setStringValue("user_name2", 
                    bindMap.get("username"));
            GlobalConstants.getAccountInfo().setUserName(bindMap.get("username"));
            MySharedPreference.getInstance().setStringValue(bindMap.get("username"), accountId);
        } else {
            MySharedPreference.getInstance().setStringValue("user_name2", null);
            GlobalConstants.getAccountInfo().setUserName(null);
        }
    }

    /**
     * Built when the object is constructed, so it binds to the constructing thread's looper, which
     * must exist.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            int what = msg.what;
            switch (what) {
            // Any reply with what 3031 triggers the bind-list request, whether or not the profile
            // update succeeded; the flag read in run is not changed here.
            case 3031: 
                accountManager.getUserBindInfo(token);
                break;

            case 3065:
                // false is passed for isNeedShowErrorMsg; the result only gates the parsing below.
                boolean isSuccess = responseMsgAndShowError(msg, false);
                if (isSuccess) {
                    if (msg.obj instanceof GetUserBindListResult) {
                        GetUserBindListResult result = (GetUserBindListResult) msg.obj;
                        LogUtil.e(TAG, result.toString());
                        if (result.isOK()) {
                            List<UserBindInfoResult> list = result.getBindAcountList();
                            // A null or empty list leaves the cached bindings untouched rather
                            // than clearing them.
                            if(list != null && list.size() > 0) {
                                parseUserBindInfos(list);
                            }
                        }
                    }
                }
            break;
            }
        }
    };
}
