/*
 * Base fragment with shared helpers for account pages. It has input validators that show the first
 * problem they find through showMessage and return false, a keyboard-hiding helper, post-login
 * setup and navigation to the home page. The validators test fields in a fixed order and return
 * true only when every test passes, so the message shown names the earliest failing field. onClick
 * and initWord have empty bodies here.
 */
package com.meldelin.app.ivycamera.layer1;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.VerifyAccountTool;
import com.meldelin.app.ivycamera.common.BaseFragment;
import com.meldelin.app.ivycamera.entity.device.LoginResult;
import com.meldelin.app.ivycamera.entity.task.CheckVersionTask;
import com.meldelin.app.ivycamera.entity.task.RegisterPushServiceTask;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.RegularExpressionUtil;

public class CustomFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = CustomFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resources are taken from the activity in onActivityCreated, the callback in which the
        // fragment is attached to it.
        Resources res = getActivity().getResources();
        initWord(res);
    }

    @Override
    public void onClick(View v) {

    }

    private void initWord(Resources res) {

    }

    /**
     * 检测 注册 登陆 是否有输入是否正确
     */
    public boolean checkEdit(String accout) {
        if (accout == null || accout.length() == 0) {
            showMessage(getString(R.string.input_effective_account));
            return false;
        }
        if (accout.contains("@")) {
            if (!VerifyAccountTool.isEmail(accout)) {
                showMessage(R.string.email_format_error);
                return false;
            }
        } else {
            if (!VerifyAccountTool.isCellphone(accout)) {
                showMessage(R.string.phone_format_error);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the phone-based form in this order: phone, then SMS code, new password, confirmation,
     * equality of the two, and finally format. Both passwords must pass
     * checkStringContainDigitAndLetter and be 6 to 16 characters inclusive, so a 17-character
     * password ends at pwd_format_error.
     */
    public boolean checkEdit(String phone, String smscode, String nw,
                             String cw) {
        // TextUtils.isEmpty treats null and "" alike, so a missing field and an empty one give the
        // same message.
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.input_effective_account));
        } else {
            if (!VerifyAccountTool.isCellphone(phone)) {
                showMessage(R.string.phone_format_error);
            } else if (TextUtils.isEmpty(smscode)) {
                showMessage(R.string.sms_code_text);
            } else if (TextUtils.isEmpty(nw)) {
                showMessage(R.string.input_password);
            } else if (TextUtils.isEmpty(cw)) {
                showMessage(R.string.sure_password);
            } else if (!nw.equals(cw)) {
                showMessage(R.string.et_pwd);
            } else if (RegularExpressionUtil
                    .checkStringContainDigitAndLetter(cw)
                    && RegularExpressionUtil.checkStringContainDigitAndLetter(nw)
                    && cw.length() >= 6 && cw.length() <= 16
                    && nw.length() >= 6 && nw.length() <= 16) {
                return true;
            } else {
                showMessage(R.string.pwd_format_error);
            }
        }
        return false;
    }

    /**
     * Follows the same order as the phone variant, but for an email account and without an SMS
     * code.
     */
    public boolean checkEdit(String email, String pwd_new, String pwd_cfm) {
        if (TextUtils.isEmpty(email)) {
            showMessage(getString(R.string.input_effective_account));
        } else {
            if (!VerifyAccountTool.isEmail(email)) {
                showMessage(R.string.email_format_error);
            } else if (TextUtils.isEmpty(pwd_new)) {
                showMessage(R.string.input_password);
            } else if (TextUtils.isEmpty(pwd_cfm)) {
                showMessage(R.string.sure_password);
            } else if (!pwd_new.equals(pwd_cfm)) {
                showMessage(R.string.et_pwd);
            } else if (RegularExpressionUtil
                    .checkStringContainDigitAndLetter(pwd_cfm)
                    && RegularExpressionUtil.checkStringContainDigitAndLetter(pwd_new)
                    && pwd_cfm.length() >= 6 && pwd_cfm.length() <= 16
                    && pwd_new.length() >= 6 && pwd_new.length() <= 16) {
                return true;
            } else {
                showMessage(R.string.pwd_format_error);
            }
        }
        return false;
    }

    /**
     * Combines the two flows. The account is routed by "@" as in the single-argument checkEdit,
     * and a bad email or phone returns false at once. The later checks fall through to the shared
     * return false.
     */
    public boolean checkAccout(String phoneOrEmail, String smsCode, String pwdNew,
                               String pwdConfirm) {
        if (TextUtils.isEmpty(phoneOrEmail)) {
            showMessage(getString(R.string.input_effective_account));
        } else {
            if (phoneOrEmail.contains("@")) {
                if (!VerifyAccountTool.isEmail(phoneOrEmail)) {
                    showMessage(R.string.email_format_error);
                    return false;
                }
            } else {
                if (!VerifyAccountTool.isCellphone(phoneOrEmail)) {
                    showMessage(R.string.phone_format_error);
                    return false;
                }
            }
            if (TextUtils.isEmpty(smsCode)) {
                showMessage(R.string.sms_code_text);
            } else if (TextUtils.isEmpty(pwdNew)) {
                showMessage(R.string.input_password);
            } else if (TextUtils.isEmpty(pwdConfirm)) {
                showMessage(R.string.sure_password);
            } else if (!pwdNew.equals(pwdConfirm)) {
                showMessage(R.string.et_pwd);
            } else if (RegularExpressionUtil
                    .checkStringContainDigitAndLetter(pwdConfirm)
                    && RegularExpressionUtil.checkStringContainDigitAndLetter(pwdNew)
                    && pwdConfirm.length() >= 6 && pwdConfirm.length() <= 16
                    && pwdNew.length() >= 6 && pwdNew.length() <= 16) {
                return true;
            } else {
                showMessage(R.string.pwd_format_error);
            }
        }
        return false;
    }

    protected void hideKeyBoard() {
        // There is nothing to hide unless some view has focus; that view's window token tells the
        // input method which window's keyboard to close.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * mRel must be non-null. The same token is stored under both the login and push keys. Then the
     * isUpdateUserinfo and isNeedDownloadHead flags are raised, and push registration,
     * DaoFactory.init and the version check start in that order, after the preferences are
     * written.
     */
    public void updateLoginStatus(LoginResult mRel, String userName) {
        String userToken = mRel.getToken();
        LogUtil.d(TAG, "login result, token:  " + userToken);
        MySharedPreference.getInstance().setStringValue(
                "user_login_token", userToken);
        MySharedPreference.getInstance().setStringValue(
                "push_user_token", userToken);

        // register push service
        TaskExecutor.startTask(new RegisterPushServiceTask(userToken));

        MySharedPreference.getInstance().setBooleanValue(
                "isUpdateUserinfo", true);
        MySharedPreference.getInstance().setBooleanValue(
                "isNeedDownloadHead", true);
        // 登录成功，初始化数据库
        DaoFactory.init();

        // 检查版本
        TaskExecutor.startTask(new CheckVersionTask());
    }

    public void gotoHomePage() {
        // Opens HomePage with a null argument through the inherited pageManager. It then finishes
        // the host activity, skipping that step when the fragment is already detached.
        pageManager.startLayer1Page(HomePage.class, null);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
