/*
 * Loads the signed-in user's profile with a token and saves the nickname and avatar locally. run
 * asks the account manager for the user info, and the reply comes back to a handler bound to the
 * constructing thread. That handler stores the nickname and avatar URL in preferences and the
 * shared account info, then asks NetRequest to download the avatar to the user head file. When
 * neither an avatar URL nor a cached head bitmap exists, it falls back to the ThirdUserInfo given
 * through setInfo, saving its nickname and URL and downloading the icon on a new thread.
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
import com.meldelin.app.ivycamera.entity.ThirdUserInfo;
import com.meldelin.app.ivycamera.entity.device.UserInfoResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.server.NetRequest;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.SessionConfig;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateUserInfoTask implements Runnable {

    private String token;

    private static final String TAG = UpdateUserInfoTask.class.getSimpleName();

    private Handler handler;
    /**
     * Only read by getInfoFromThird; it must be set through setInfo before the reply arrives for
     * the fallback to do anything.
     */
    private ThirdUserInfo info;

    /**
     * The what code handed to downloadAvatar for its completion message.
     */
    public static final int DOWNLOAD_END = 0x459;

    public ThirdUserInfo getInfo() {
        return info;
    }

    public void setInfo(ThirdUserInfo info) {
        this.info = info;
    }

    private Context context;

    public UpdateUserInfoTask(String token, Context context) {
        super();
        this.token = token;
        this.context = context;
        // Creating the handler in the constructor binds it to the looper of the constructing
        // thread, which must therefore have one.
        createHandler();
    }

    public void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                switch (what) {
                case 3001: {//更新用户资料信息
                    //START获取用户信息消息处理
                    boolean isSuccess = responseMsgAndShowError(msg, true);

                    // Code 10920802 switches to the third-party profile; a network error carries no
                    // result.
                    if (!isSuccess) {
                        if (msg.obj instanceof ResponseResult
                                && "10920802".equals(((ResponseResult) msg.obj).getResultCode())) {
                            //不存在昵称和头像
                            getInfoFromThird();
                        }
                        return;
                    }

                    if (msg.obj instanceof UserInfoResult) {
                        UserInfoResult result = (UserInfoResult) msg.obj;
                        if (result.isOK()) {
                            // Nickname and avatar URL are saved before the avatar check, so they
                            // are kept even when the fallback runs next.
                            MySharedPreference.getInstance().setStringValue("nickname", result.getNickname());
                            LogUtil.e(TAG, "handle -> result" + result.toString());
                            GlobalConstants.getAccountInfo().setNickname(result.getNickname());
                            MySharedPreference.getInstance().setStringValue("head", result.getHead());
                            // The fallback runs only when the server gave no avatar URL and no
                            // head bitmap is cached.
                            if (result.getHead() == null && Utils.getBitmapHead() == null) {
                                //不存在昵称和头像
                                getInfoFromThird();
                                return;
                            }

                            //下载头像绑定消息
                            NetRequest.getInstance().downloadAvatar(handler, DOWNLOAD_END, result.getHead(),
                                    Utils.getUserHead().getPath());

                        }
                    }
                }
                    break;
                }
            }
        };

    }

    @Override
    public void run() {
        LogUtil.e(TAG, "run");
        updateUserInfo(token);
    }

    private void updateUserInfo(String token) {

        // A new account manager is made per call, tied to this task's handler so its reply is
        // delivered to the handler above.
        IAccountManager accountManager = ManagerFactory.createAccountManager(handler);
        accountManager.getUserInfo(token);
    }

    /**
     * Returns true only when msg.obj is a ResponseResult whose isOK is true; a nonzero arg2 always
     * yields false. Both failure branches build a user-facing text from the return-code table,
     * falling back to a generic retry string, with the code appended when SessionConfig enables
     * it.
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
                errorMsg = context.getString(R.string.request_failed_retry);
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

                // Result code 10020006 also clears the saved login token and password.
                if ("10020006".equals(resultCode)) {
                    MySharedPreference.getInstance().setStringValue("user_login_token", "");
                    MySharedPreference.getInstance().setStringValue("userPwd", "");

                    Bundle args = new Bundle();
                }
            }
        }

        return isResponseSuccess;
    }

    private void startDownloadImage(final ThirdUserInfo info) {
        LogUtil.e(TAG, "startDownloadImage begin ");
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        // The target is the user head path, the same one the NetRequest download writes to.
        File file = new File(Utils.getUserHead().getPath());
        LogUtil.e(TAG, "file.getPath -> " + file.getAbsolutePath());

        try {
            URL url = new URL(info.getHeadIconUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            // Copies the response 1 KB at a time; read returns -1 at the end of the stream.
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
            }
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
            LogUtil.d(TAG, "startDownloadImage end ");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike: it disconnects and closes both streams, so a
            // failure mid-copy still releases them, and closing again after the success path is
            // harmless.
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void getInfoFromThird() {

        // Does nothing unless info was set and reports a third-party login.
        if (info != null && info.isThirdLogin()) {
            MySharedPreference.getInstance().setStringValue("nickname", info.getNickName());
            LogUtil.e(TAG, "\tinfo.getNickName()" + info.getNickName());

            LogUtil.e(TAG, "\tinfo.getHeadIconUrl()" + info.getHeadIconUrl());
            GlobalConstants.getAccountInfo().setNickname(info.getNickName());
            GlobalConstants.getAccountInfo().setHeadUrl(info.getHeadIconUrl());

            // The download runs on its own thread because Android forbids network I/O on the main
            // thread, where this handler may be running.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    startDownloadImage(info);
                }
            }).start();
        }
    }
}
