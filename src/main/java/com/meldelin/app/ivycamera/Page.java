/*
 * Base class for screens hosted in an Activity. It holds that Activity together with a
 * PageManager, an inflater and a wait dialog, all created in init, which must run before any
 * method that touches them. Lifecycle callbacks report to AnalyticsUtil and flip a background flag
 * that later suppresses error toasts and the login redirect. Network replies arrive either as
 * NetData through updateNetData or as Handler Messages checked by the responseMsgAndShowError
 * overloads. Those overloads decide success, choose an error text, show it as a long toast and
 * close the wait dialog. The class also offers an update prompt that opens a download URL in a
 * browser.
 */
package com.meldelin.app.ivycamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.layer1.LoginPage;
import com.meldelin.app.ivycamera.server.NetData;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.app.ivycamera.util.SessionConfig;
import com.meldelin.creative.library.util.LogUtil;

public class Page extends DataManager implements Layer.LayerDelegate {
    
    private static final String TAG = Page.class.getSimpleName();
    
    /**
     * Static, so one value is shared by every Page instance; updateNetData overwrites it with the
     * latest status from a "NetStatus" event.
     */
    static private int mNetState = 0;
    
    /**
     * One Toast is reused by showMessage, so each new message replaces the previous text instead
     * of creating another toast.
     */
    private Toast mToast;
    protected LayoutInflater mLayoutInflater;
    protected Activity mContext;
    /**
     * True between onPause and onResume. It starts false, so a page counts as foreground until it
     * is first paused.
     */
    private boolean mIsBackgroundMode;
    private NetData mNetData;

    /**
     * The single wait dialog shared by showDialog and dismissDialog; a page never shows two at
     * once.
     */
    protected WaitDialog mWaitDialog;
    private CustomDialog mUpdateDialog;

    /**
     * Created in init; the response handlers use it to open LoginPage.
     */
    protected PageManager pageManager;
    
    /**
     * Leaves every field null, so init must be called before any method that dereferences
     * mContext, mLayoutInflater or mWaitDialog.
     */
    public Page() {
        
    }
    
    public Page(Activity activity) {
        init(activity);
    }
    
    public Context getContext(){
        return mContext;
    }
    
    protected Activity getActivity(){
        return mContext;
    }
    
    /**
     * Creates the helpers tied to this activity; calling it again replaces all of them, including
     * the wait dialog.
     */
    public void init(Activity activity) {
        mContext = activity;
        
        pageManager = new PageManager(activity);
        mLayoutInflater = LayoutInflater.from(activity);
        mWaitDialog = new WaitDialog(activity);
    }
    
    /**
     * The reply is stored first because isUpdateNetData and getNetData read the field. A
     * "NetStatus" action only records its status in the shared mNetState. Any other action with a
     * failed result is checked for a "result_code" in the body, and code "10000" toasts the
     * server's result message.
     */
    public void updateNetData(NetData netData) {
    	mNetData = netData;
        if (isUpdateNetData("NetStatus")) {
        	int status = getNetData().getStatusInt();
            if (status != mNetState) {
            	mNetState = status;
            }
        } else {
            if (getNetData() != null && !getNetData().getResult()) {
                // The cast assumes the body value is a String; any other type throws
                // ClassCastException.
                String rsultCode = (String) getNetData().getBodyObj("result_code");
                if (null != rsultCode) {
                    if ("10000".equals(rsultCode)) {
                        showMessage(getNetData().getResultMsg());
                    } else if ("10011".equals(rsultCode)) {
                    } 
                } else {
                    // Logged when a failed reply carries no result code in its body; nothing is
                    // shown to the user.
                    LogUtil.i("jdoe", "rsultCode == null");
                }
            }
        }
    }
    
    public void update(Object obj) {
        
    }
    
    public void updateUI(Bundle b) {
        
    }

    @Override
    public void initContent() {
        
    }
    
    /**
     * mContext is declared as Activity, so the instanceof test only rejects null. The slide
     * animation applies to the transition away from the finishing activity.
     */
    public void finish() {
        if (mContext instanceof Activity) {
            mContext.finish();
            mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }
    
    /**
     * Returns true to report the back key as handled; it returns false only when no activity was
     * set.
     */
    @Override
    public boolean onBackKey() {
        if (mContext instanceof Activity) {
            mContext.finish();
            mContext.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        
        return false;
    }
    
    protected void setResult(int resultCode) {
        if (mContext instanceof Activity) {
            mContext.setResult(resultCode);
        }
    }

    protected void setResult(int resultCode, Intent data) {
        if (mContext instanceof Activity) {
            mContext.setResult(resultCode, data);
        }
    }
    
    /**
     * Pairs with sessionEnd in onStop, and both pass the page itself.
     */
    @Override
    public void onStart() {
        AnalyticsUtil.getInstance().sessionStart(this);
        LogUtil.d(TAG, "page.onStart");
    }
    
    @Override
    public void onResume() {
        // Clearing the flag here re-enables error toasts and the login redirect in
        // responseMsgAndShowError.
        AnalyticsUtil.getInstance().onResume(getContext());
        mIsBackgroundMode = false;
        LogUtil.d(TAG, "page.onResume");
        
    }
    
    @Override
    public void onPause() {
        // While the flag is set, the response handlers still compute success but neither toast nor
        // redirect.
        AnalyticsUtil.getInstance().onPause(getContext());
        mIsBackgroundMode = true;
        LogUtil.d(TAG, "page.onPause");
        
    }
    
    @Override
    public void onStop() {
        AnalyticsUtil.getInstance().sessionEnd(this);
        LogUtil.d(TAG, "page.onStop");
    }
    
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "page.onDestroy");
    }

    protected void showMessage(String message) {
        showMessage(message, false);
    }

    protected void showMessage(int resId) {
        showMessage(getString(resId), false);
    }

    /**
     * A new message reuses the toast's text and duration; the first call creates the toast from
     * mContext.
     */
    protected void showMessage(String message, boolean longTime) {
        int duration = longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (mToast != null) {
            mToast.setText(message);
            mToast.setDuration(duration);
        } else {
            mToast = Toast.makeText(mContext, message, duration);
        }
        mToast.show();
    }
    
    public String getString(int resid){
        return mContext.getResources().getString(resid);
    }
    
    /**
     * Adds a plain coloured View as a separator. Width and height go straight to addView as layout
     * sizes, so ViewGroup.LayoutParams constants such as MATCH_PARENT also work.
     */
    protected void addBlankLine(ViewGroup parent, int width, int height, int color){
        View v = new View(mContext);
        v.setBackgroundColor(color);
        parent.addView(v, width, height);
    }
    
    public NetData getNetData() {
        return mNetData;
    }

    /**
     * Returns false when no reply has arrived or no name is given. Otherwise it returns true only
     * when the name exactly equals the reply's action.
     */
    public boolean isUpdateNetData(String eventName) {
        if (mNetData == null || eventName == null) {
            return false;
        }
        return eventName.equals(mNetData.getAction());
    }
    
    public boolean isBackgroundMode() {
        return mIsBackgroundMode;
    }
    /**
     * 检测版本是否需要更新
     */
    public void checkVersion() {
        // Compares mVersionCode, which this class reads but does not declare, against the
        // installed version code. The prompt appears only when the first is strictly greater: 12
        // against 11 shows it, 11 against 11 does not.
        if (mVersionCode > Utils.getVersionCode(mContext)) {
            // Built on first need and then kept, so repeated checks show the same dialog instead
            // of building a new one.
            if (null == mUpdateDialog) {
                mUpdateDialog = initUpdateDialog();
            }

            mUpdateDialog.show();
        }
    }

    public CustomDialog initUpdateDialog() {
        ViewGroup root = (ViewGroup) mLayoutInflater.inflate(R.layout.dialog_update_app, null);
        final CustomDialog alertDialog = new CustomDialog(mContext, R.style.translucent_dialog);
        alertDialog.setContentView(root);
        // Touches outside the dialog do not close it; the two buttons dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);

        root.findViewById(R.id.update_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        root.findViewById(R.id.update_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAppURL is read when the button is tapped, not when the dialog is built, and the
                // browser is started before the dialog is dismissed.
                startBrowser(mAppURL);
                alertDialog.dismiss();
            }
        });

        return alertDialog;
    }
    
    public void startBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Prefer the stock browser when it is installed
        try {
            // getActivityInfo throws NameNotFoundException when that component is absent. In that
            // case the class name is never set, the intent stays implicit and the system resolves
            // any ACTION_VIEW handler.
            mContext.getPackageManager().getActivityInfo(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), 0);
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        mContext.startActivity(intent);
    }


    /* (non-Javadoc)
     * @see com.meldelin.app.ivycamera.Layer.LayerDelegate#onCreateDialog(int)
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // No ids are handled, so every call returns null.
        Dialog dialog = null;
        switch (id) {
        
        default:
            break;
        }
        return dialog;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch event unconsumed by the page.
        return false;
    }
    
    /**
     * Hides the soft keyboard for the window of the focused view; when nothing has focus, it does
     * nothing.
     */
    public void hideKeyBoard() {
        View currentFocus = mContext.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }
    
    protected void showDialog(String tips) {
        // When the wait dialog is already showing, the request is only logged and its tips are
        // dropped, so the first text stays.
        if (mWaitDialog.isShown()) {
            LogUtil.w(TAG, "Dialog is showing now, this: " + this.toString());
        } else {
            mWaitDialog.show(tips);
        }
    }
    
    protected void showDialog(View parent, String tips) {
        if (mWaitDialog.isShown()) {
            LogUtil.w(TAG, "Dialog is showing now, this: " + this.toString());
        } else {
            // The cast assumes parent is a ViewGroup; any other View throws ClassCastException.
            mWaitDialog.show((ViewGroup)parent, tips);
        }
    }
    
    /**
     * Can be called any number of times, because it dismisses only a dialog that is showing.
     */
    protected void dismissDialog() {
        if (mWaitDialog != null) {
            if (mWaitDialog.isShown()) {
                mWaitDialog.dismiss();
            }
        }
    }
    
    /**
     * Returns the launching intent's extras, which are null when the intent carried none, and
     * returns null when no activity is set.
     */
    protected Bundle getIntentBundle() {
        if (mContext instanceof Activity) {
            Intent intent = mContext.getIntent();
            return intent.getExtras();
        }
        return null;
    }

    /**
     * 判断请求是否成功，结果码在 ignoreRespoCodeArr 中时直接视为成功
     * @param msg
     * @param showErrorMsg
     * @param ignoreRespoCodeArr
     * @return 是否成功
     */
    protected boolean responseMsgAndShowError(Message msg, boolean showErrorMsg, String[] ignoreRespoCodeArr) {
        LogUtil.d(TAG, "responseMsg: " + msg);
        
        // Unlike the other overloads, this one starts from the "msg" string in the message data.
        // That text is shown if arg2 is 0 and obj is not a ResponseResult.
        String resultMsg = msg.getData().getString("msg");
        boolean success = false;

        // A non-zero arg2 carries an error code and always means failure. For example, arg2 = 7
        // looks up "7", falls back to request_failed_retry if nothing maps, and with error codes
        // enabled appends a line with the code title and 7.
        if (msg.arg2 != 0) {
            resultMsg = GlobalConstants.ReturnCode.getMessageByReturnCode(msg.arg2 + "");
            if (TextUtils.isEmpty(resultMsg)) {
                resultMsg = this.getString(R.string.request_failed_retry);
            }
            if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + msg.arg2;
            }
        } else if (msg.obj instanceof ResponseResult) {
            ResponseResult responseResult = (ResponseResult) msg.obj;
            String resultCode = responseResult.getResultCode();
            
            // A listed code returns true at once. That skips the toast, the login redirect and
            // dismissDialog, so the wait dialog stays up for the caller to close.
            if (ignoreRespoCodeArr != null) {
                for (int i = 0; i < ignoreRespoCodeArr.length; i++) {
                    if (resultCode.equals(ignoreRespoCodeArr[i])) {
                        return true;
                    }
                }
            }
            
            success = responseResult.isOK();
            resultMsg = responseResult.getResultMsg();
            String message = null;
            if (!success) {
                message = GlobalConstants.ReturnCode.getMessageByReturnCode(resultCode);
                if (!TextUtils.isEmpty(message)) {
                    resultMsg = message;
                }
                if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                    resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + resultCode;
                }
                // Only in the foreground, code "10020006" blanks the stored login token and
                // password and opens LoginPage in layer 1.
                if (!isBackgroundMode() && "10020006".equals(resultCode)) {
                    MySharedPreference.getInstance().setStringValue("user_login_token", "");
                    MySharedPreference.getInstance().setStringValue("userPwd", "");
                    Bundle bundle = new Bundle();
                    pageManager.startLayer1Page(LoginPage.class, bundle);
                }
            }
        } 
        
        // A toast appears only on failure, only when requested and only in the foreground; an
        // empty text falls back to request_failed_retry.
        if (showErrorMsg && !isBackgroundMode() && !success) {
            if (TextUtils.isEmpty(resultMsg)) {
                resultMsg = this.getString(R.string.request_failed_retry);
            }
            showMessage(resultMsg, true);
        }
        
        // Reached on every path except the early return for ignored codes.
        dismissDialog();
        
        return success;
    }
    
    /**
     * Runs the same checks with the error toast enabled.
     */
    protected boolean responseMsgAndShowError(Message msg) {
        return responseMsgAndShowError(msg, true);
    }
    
    /**
     * 判断请求是否成功，失败时提示错误信息
     * @param msg
     * @param showErrorMsg
     * @return 是否成功
     */
    protected boolean responseMsgAndShowError(Message msg, boolean showErrorMsg) {
        LogUtil.d(TAG, "responseMsg: " + msg);
        
        // When arg2 is 0 and obj is not a ResponseResult, success stays false and resultMsg stays
        // null, so a shown toast uses request_failed_retry.
        String resultMsg = null;
        boolean success = false;
        
        if (msg.arg2 != 0) {
            resultMsg = GlobalConstants.ReturnCode.getMessageByReturnCode(msg.arg2 + "");
            if (TextUtils.isEmpty(resultMsg)) {
                resultMsg = this.getString(R.string.request_failed_retry);
            }
            if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + msg.arg2;
            }
        } else if (msg.obj instanceof ResponseResult) {
            ResponseResult responseResult = (ResponseResult) msg.obj;
            String resultCode = responseResult.getResultCode();
            // Success depends only on isOK. On failure, the text mapped from the result code
            // replaces the server message only when it is non-empty.
            success = responseResult.isOK();
            resultMsg = responseResult.getResultMsg();
            String message = null;
            if (!success) {
                message = GlobalConstants.ReturnCode.getMessageByReturnCode(resultCode);
                if (!TextUtils.isEmpty(message)) {
                    resultMsg = message;
                }
                if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                    resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + resultCode;
                }
                if (!isBackgroundMode() && "10020006".equals(resultCode)) {
                    MySharedPreference.getInstance().setStringValue("user_login_token", "");
                    MySharedPreference.getInstance().setStringValue("userPwd", "");
                    Bundle bundle = new Bundle();
                    pageManager.startLayer1Page(LoginPage.class, bundle);
                }
            }
        } 
        
        if (showErrorMsg && !isBackgroundMode() && !success) {
            if (TextUtils.isEmpty(resultMsg)) {
                resultMsg = this.getString(R.string.request_failed_retry);
            }
            showMessage(resultMsg, true);
        }
        
        // Always closes the wait dialog, on success and on failure.
        dismissDialog();
        
        return success;
    }
    
    /**
     * 判断请求是否成功，失败时提示错误信息
     * @param msg
     * @param showErrorMsg
     * @param isNeedDismissDialog
     * @return 是否成功
     */
    protected boolean responseMsgAndShowError(Message msg, boolean showErrorMsg, boolean isNeedDismissDialog) {
        LogUtil.d(TAG, "responseMsg: " + msg);
        
        String resultMsg = null;
        // Decides success the same way as the two-argument overload; only the dismissal of the
        // wait dialog is optional.
        boolean success = false;
        
        if (msg.arg2 != 0) {
            resultMsg = GlobalConstants.ReturnCode.getMessageByReturnCode(msg.arg2 + "");
            if (TextUtils.isEmpty(resultMsg)) {
                resultMsg = this.getString(R.string.request_failed_retry);
            }
            if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + msg.arg2;
            }
        } else if (msg.obj instanceof ResponseResult) {
            ResponseResult responseResult = (ResponseResult) msg.obj;
            String resultCode = responseResult.getResultCode();
            success = responseResult.isOK();
            resultMsg = responseResult.getResultMsg();
            String message = null;
            if (!success) {
                message = GlobalConstants.ReturnCode.getMessageByReturnCode(resultCode);
                if (!TextUtils.isEmpty(message)) {
                    resultMsg = message;
                }
                if (SessionConfig.getInstance().isEnableShowErrorCode()) {
                    resultMsg += "\n" + Utils.getString(R.string.msg_error_code_title) + resultCode;
                }
                if (!isBackgroundMode() && "10020006".equals(resultCode)) {
                    MySharedPreference.getInstance().setStringValue("user_login_token", "");
                    MySharedPreference.getInstance().setStringValue("userPwd", "");
                    Bundle bundle = new Bundle();
                    pageManager.startLayer1Page(LoginPage.class, bundle);
                }
            }
        } 
        
        if (showErrorMsg && !isBackgroundMode() && !success) {
            if (TextUtils.isEmpty(resultMsg)) {
                resultMsg = this.getString(R.string.request_failed_retry);
            }
            showMessage(resultMsg, true);
        }
        
        if (isNeedDismissDialog) {
            dismissDialog();
        }
        
        return success;
    }

    protected String getResponseCode(Message msg) {
        LogUtil.d(TAG, "getResponseCode: " + msg);
        
        // Stays "" when obj is not a ResponseResult; otherwise the result's own code is returned.
        String resultCode = "";
        
        if (msg.obj instanceof ResponseResult) {
            ResponseResult responseResult = (ResponseResult) msg.obj;
            resultCode = responseResult.getResultCode();
        } 
        
        return resultCode;
    }
    
}
