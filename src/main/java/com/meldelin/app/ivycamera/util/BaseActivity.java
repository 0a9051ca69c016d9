/*
 * Base activity that, on creation, installs a process-wide crash handler unless the app reports a
 * debug signature, and creates the wait dialog and page manager that its helpers rely on.
 * Subclasses pass request results, delivered as Message objects, to responseMsgAndShowError. That
 * method decides whether the request succeeded and, on failure, shows one reusable toast. Start,
 * resume, pause and stop each report to AnalyticsUtil before calling the superclass. The crash
 * handler state is static, so it is shared by every instance in the process.
 */
package com.meldelin.app.ivycamera.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.PageManager;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.WaitDialog;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.layer1.LoginPage;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.ThreadUtil;

public class BaseActivity extends Activity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private Toast mToast;
    private WaitDialog mWaitDialog;
    private PageManager pageManager;

    /**
     * Set once per process so that the handler saved is the one in place before any BaseActivity
     * replaced it. Without this flag, a second activity would save the first activity's handler
     * and chain crashes back through it.
     */
    private static boolean sOriginalHandlerSaved;
    private static Thread.UncaughtExceptionHandler sOriginalHandler;

    /**
     * Each call installs a new default handler bound to this activity. It replaces the handler
     * installed by any earlier instance, so a crash finishes the most recently created
     * BaseActivity.
     */
    private void setUncaughtException() {
        if (!sOriginalHandlerSaved) {
            sOriginalHandler = Thread.getDefaultUncaughtExceptionHandler();
            sOriginalHandlerSaved = true;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LogUtil.e(TAG, "uncaughtException", e);

                AnalyticsUtil.getInstance().reportError(BaseActivity.this, e);
                finish();
                String name = Utils.getCurrentProcessName(BaseActivity.this);

                // Only the play process is killed here; in other processes the original handler
                // is called after finishing the activity.
                if ("com.meldelin.app.ivycamera:play".equals(name)) {
                    // ThreadUtil is destroyed and the exit is reported before the process kills
                    // itself. On this path the original handler is never called.
                    ThreadUtil.getInstance().destroy();
                    LogUtil.e(TAG, "Exit from play!");

                    AnalyticsUtil.getInstance().exitApp();

                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                } else if (sOriginalHandler != null) {
                    sOriginalHandler.uncaughtException(t, e);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!IPCApplication.getInstance().isDebugSignature()) {
            setUncaughtException();
        }
        mWaitDialog = new WaitDialog(this);
        pageManager = new PageManager(this);
    }

    protected void showMessage(String msg) {
        showMessage(msg, false);
    }

    protected void showMessage(int msgResid) {
        showMessage(getString(msgResid), false);
    }

    /**
     * One Toast is kept and reused: later calls replace its text and duration and show it again
     * instead of creating a new toast each time.
     */
    protected void showMessage(String msg, boolean isLongTimeDisplay) {
        int duration = isLongTimeDisplay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (mToast != null) {
            mToast.setText(msg);
            mToast.setDuration(isLongTimeDisplay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            mToast = Toast.makeText(this, msg, duration);
        }
        mToast.show();
    }

    protected boolean responseMsgAndShowError(Message msg) {
        return responseMsgAndShowError(msg, true);
    }

    /**
     * Success comes only from a ResponseResult whose isOK is true while arg2 is zero. A nonzero
     * arg2 is treated as an error code. Any other obj falls back to the bundle's msg string and
     * returns false. Example: arg2 of 5 with no mapped message and error codes enabled shows the
     * request_failed_retry text, a new line, the error code title and 5.
     */
    protected boolean responseMsgAndShowError(Message msg, boolean isNeedShowErrorMsg) {
        LogUtil.d(TAG, "responseMsg: " + msg);
        boolean isResponseSuccess = false;
        String resultMsg = msg.getData().getString("msg");
        if (msg.arg2 != 0) {
            String errorMsg = GlobalConstants.ReturnCode.getMessageByReturnCode(String.valueOf(msg.arg2));
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = getString(R.string.request_failed_retry);
            }
            resultMsg = errorMsg;
            if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                resultMsg +=  "\n" + Utils.getString(R.string.msg_error_code_title) + msg.arg2;
            }
        } else {
            if (msg.obj instanceof ResponseResult) {
                ResponseResult r = (ResponseResult) msg.obj;
                String resultCode = r.getResultCode();
                isResponseSuccess = r.isOK();
                resultMsg = r.getResultMsg();
                if (!isResponseSuccess) {
                    String returnMessage = GlobalConstants.ReturnCode.getMessageByReturnCode(resultCode);
                    if (!TextUtils.isEmpty(returnMessage)) {
                        resultMsg = returnMessage;
                    }
                    if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                        resultMsg +=  "\n" + Utils.getString(R.string.msg_error_code_title) + resultCode;
                    }
                    // 登录态失效 -> 跳转到login页面重新登录
                    if ("10020006".equals(resultCode)) {
                        // 清除Token，清除密码
                        MySharedPreference.getInstance().setStringValue("user_login_token", "");
                        MySharedPreference.getInstance().setStringValue("userPwd", "");
                        // 跳转至Login界面
                        Bundle bundle = new Bundle();
                        // The login page is opened through the PageManager created in onCreate.
                        // The method still returns false and still shows the error toast when
                        // asked to.
                        pageManager.startLayer1Page(LoginPage.class, bundle);
                    }
                }
            }
        }
        // 是否需要显示错误信息
        if (isNeedShowErrorMsg && !isResponseSuccess) {
            // A null or empty message, for example when the bundle has no msg entry, falls back to
            // the generic retry text. Errors are shown as long toasts.
            if (TextUtils.isEmpty(resultMsg)) {
                resultMsg = getString(R.string.request_failed_retry);
            }
            showMessage(resultMsg, true);
        }
        return isResponseSuccess;
    }

    /**
     * Relies on onCreate having created mWaitDialog; unlike dismissLoadingDialog, it does not
     * check for null.
     */
    protected void showLoadingDialog(String title) {
        mWaitDialog.show(title);
    }

    protected void dismissLoadingDialog() {
        if (mWaitDialog != null && mWaitDialog.isShown()) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        AnalyticsUtil.getInstance().sessionStart(this);
        super.onStart();
    }

    @Override
    protected void onPause() {
        AnalyticsUtil.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AnalyticsUtil.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        AnalyticsUtil.getInstance().sessionEnd(this);
        super.onStop();
    }
}
