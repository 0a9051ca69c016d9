/*
 * Base for fragments that share one reusable toast, a modal wait dialog and a common way to read
 * request results passed as Handler Messages. onCreate creates the PageManager and the WaitDialog
 * from the host activity, so the helpers rely on onCreate having run. responseMsgAndShowError
 * takes an error code from arg2 or a ResponseResult from obj and maps codes to text through
 * GlobalConstants.ReturnCode. For one result code it clears the stored login data and opens
 * LoginPage. It shows the failure text when asked to and dismisses the wait dialog, unless a code
 * in the caller's list makes it return early.
 */
package com.meldelin.app.ivycamera.common;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.PageManager;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.WaitDialog;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.layer1.LoginPage;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.SessionConfig;
import com.meldelin.creative.library.util.LogUtil;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Created in onCreate from the host activity. responseMsgAndShowError uses it to open
     * LoginPage.
     */
    protected PageManager pageManager;

    /**
     * One Toast is reused, so a new message replaces the text of the visible one instead of
     * queueing another toast.
     */
    private Toast mToast;
    private WaitDialog mWaitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageManager = new PageManager(getActivity());
        mWaitDialog = new WaitDialog(getActivity());
    }

    /**
     * 短时间显示气泡消息框
     *
     * @param msg 消息
     */
    protected void showMessage(String msg) {
        showMessage(msg, false);
    }

    /**
     * 短时间显示气泡消息框
     *
     * @param msgResid 消息
     */
    protected void showMessage(int msgResid) {
        showMessage(getString(msgResid), false);
    }

    /**
     * 显示气泡消息框
     *
     * @param msg               消息
     * @param isLongTimeDisplay true 长时间显示, false 短时间显示
     */
    protected void showMessage(String msg, boolean isLongTimeDisplay) {
        int duration = isLongTimeDisplay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

        if (null != mToast) {
            mToast.setText(msg);
            mToast.setDuration(isLongTimeDisplay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            // The toast is created on the first call, with the host activity as context. Later
            // calls only change its text and duration.
            mToast = Toast.makeText(getActivity(), msg, duration);
        }
        mToast.show();
    }

    /**
     * 显示一个模态对话框，直到调用dismissDialog方法取消模态对话框
     *
     * @param title 标题
     */
    protected void showDialog(String title) {
        // A second showDialog while the dialog is open only logs a warning, so the first title
        // stays on screen.
        if (mWaitDialog.isShown()) {
            LogUtil.w(TAG, "Dialog is showing now, this: " + this.toString());
        } else {
            mWaitDialog.show(title);
        }
    }

    /**
     * 取消模态对话框
     *
     * @see #showDialog(String)
     */
    protected void dismissDialog() {
        mWaitDialog.dismiss();
    }

    /**
     * 根据返回的Message对象的内容显示信息
     *
     * @param msg Handler返回的对象
     * @return true 成功, false: 失败
     */
    protected boolean responseMsgAndShowError(Message msg) {
        return responseMsgAndShowError(msg, true);
    }

    /**
     * 根据返回的Message对象的内容显示信息
     *
     * @param msg                消息对象
     * @param isNeedShowErrorMsg true: 需要显示错误信息
     * @param params             自定义的ErrorCode
     * @return true 成功, false: 失败
     */
    protected boolean responseMsgAndShowError(Message msg, boolean isNeedShowErrorMsg, String[] params) {
        LogUtil.d(TAG, "responseMsg: " + msg);
        //获得Handler传过来的消息
        boolean isResponseSuccess = false;
        // This is the default text from the bundle's "msg" entry. It is kept when neither branch
        // below replaces it, as in the fallback case where obj is not a ResponseResult.
        String resultMsg = msg.getData().getString("msg");

        // A non-zero arg2 takes priority over obj. isResponseSuccess stays false on this path, so
        // it always reports failure.
        if (msg.arg2 != 0) {
            // 直接返回的错误码
            String errorMsg = GlobalConstants.ReturnCode.getMessageByReturnCode(msg.arg2 + "");
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = getString(R.string.request_failed_retry);
            }

            resultMsg = errorMsg;
            // When error codes are enabled, the code goes on a new line after the title string;
            // for example, the message, a newline, the title and then 5.
            if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + msg.arg2;
            }
        } else if (msg.obj instanceof ResponseResult) {
            //通过后台返回的错误码取值
            ResponseResult r = (ResponseResult) msg.obj;
            String resultCode = (r).getResultCode();
            // Any result code listed in params counts as success and returns true at once. That
            // skips the message, the login handling and dismissDialog.
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (resultCode.equals(params[i])) {
                        return true;
                    }
                }
            }

            isResponseSuccess = r.isOK();
            resultMsg = r.getResultMsg();

            if (!isResponseSuccess) {
                String errorMsg = GlobalConstants.ReturnCode.getMessageByReturnCode(resultCode);
                if (!TextUtils.isEmpty(errorMsg)) {
                    resultMsg = errorMsg;
                }
                if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                    resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + resultCode;
                }
                // This result code clears the stored token and password and opens LoginPage with
                // an empty bundle. The failure message is still shown below.
                if ("10020006".equals(resultCode)) {
                    //清空登录信息
                    MySharedPreference.getInstance().setStringValue("user_login_token", "");
                    MySharedPreference.getInstance().setStringValue("userPwd", "");

                    //跳转到登录界面
                    Bundle bundle = new Bundle();
                    pageManager.startLayer1Page(LoginPage.class, bundle);
                }
            }
        }

        // When arg2 is 0 and obj is not a ResponseResult, isResponseSuccess is still false, so the
        // bundle text or the fallback string is shown.
        if (isNeedShowErrorMsg && !isResponseSuccess) {
            showMessage(TextUtils.isEmpty(resultMsg) ? getString(R.string.request_failed_retry) : resultMsg, true);
        }
        // Every path that reaches here dismisses the dialog, whether the request succeeded or
        // failed.
        dismissDialog();
        return isResponseSuccess;
    }

    /**
     * Passing null for params means no result code is treated as success early.
     */
    protected boolean responseMsgAndShowError(Message msg, boolean isNeedShowErrorMsg) {
        return responseMsgAndShowError(msg, isNeedShowErrorMsg, null);
    }
}
