/*
 * Runs a ShareSDK third-party login and reports its outcome on the main thread. The caller sets
 * the platform and listener, then calls login(), which registers a PlatformActionListener and asks
 * for the user's profile. The SDK callbacks pack their results into Messages, and handleMessage()
 * unpacks them on the main looper to show an error toast or call OnLoginListener.onLogin().
 */
package com.meldelin.app.ivycamera.thirdlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.meldelin.app.ivycamera.entity.ThirdUserInfo;

import java.util.HashMap;

public class LoginApi implements Handler.Callback {
  
    private String TAG = LoginApi.class.getSimpleName();
  
    /**
     * Maps ShareSDK platform names to the names handed to the listener, e.g. SinaWeibo becomes
     * Weibo_sina; any other name yields null. Each constructor rewrites the same three entries.
     */
    static HashMap<String,String> platform_name = new HashMap<String,String>();
    
    private static final int MSG_AUTH_CANCEL = 1;
    private static final int MSG_AUTH_ERROR= 2;
    private static final int MSG_AUTH_COMPLETE = 3;
    
    private Handler handler;
    private OnLoginListener loginListener;
    private String platform;
    private Context context;
    
    public LoginApi() {
        platform_name.put("QQ", "QQ");
        platform_name.put("SinaWeibo", "Weibo_sina");
        platform_name.put("Wechat", "WeChat");
        // Bound to the main looper so SDK callbacks reach handleMessage on the UI thread, where
        // Toast and listener code can run.
        handler=new Handler(Looper.getMainLooper(), this);
    }
    
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    
    public void setOnLoginListener(OnLoginListener login) {
        this.loginListener = login;
    }
    
    /**
     * setPlatform must be called first. With no platform, or one the SDK does not return, this
     * exits without any callback. The application context is kept for the error toast.
     */
    public void login(Context context) {
        this.context = context.getApplicationContext();
        if (null==this.platform) {
            return;
        }
        
        ShareSDK.initSDK(context);
        
        Log.d(TAG,"iniSDK");
        Platform plat = ShareSDK.getPlatform(this.platform);
        if(null==plat) {
            return;
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                // Only user-info results are forwarded; onError and onCancel filter the same way.
                if(action==Platform.ACTION_USER_INFOR) {
                    Message msg=new Message();
                    msg.what=MSG_AUTH_COMPLETE;
                    msg.arg2=action;

                    PlatformDb platDB=plat.getDb();
                    String token=platDB.getToken();        //获取授权token
                    String gender=platDB.getUserGender();       //获取用户性别
                    String icon=platDB.getUserIcon();         //获取用户头像
                    String openid=platDB.getUserId();         //获取用户在此平台的ID
                    String userName=platDB.getUserName();       //获取用户昵称 
                    Log.e("","gender ->" +gender
                               + "\nicon -> " + icon
                               + "\nopenid -> " + openid
                               + "\nuserName ->" + userName);
                    
                    ThirdUserInfo info = new ThirdUserInfo();
                    info.setThirdLogin(true);
                    info.setGender(gender);
                    info.setHeadIconUrl(icon);
                    info.setNickName(userName);
                    
                    // The token and user id go into the SDK's result map, so the listener reads
                    // them as access_token and open_id next to the raw profile fields.
                    res.put("access_token", token);
                    res.put("open_id", openid);
                    
                    // handleMessage reads this array by position, so the order of platform name,
                    // result map and user info must match it.
                    msg.obj=new Object[] {platform_name.get(plat.getName()),res,info};
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                if (action == Platform.ACTION_USER_INFOR) {
                    Message msg = new Message();
                    msg.what = MSG_AUTH_ERROR;
                    msg.arg2 = action;
                    msg.obj = t;
                    handler.sendMessage(msg);
                }
                t.printStackTrace();
            }

            @Override
            public void onCancel(Platform plat, int action) {
                if(action==Platform.ACTION_USER_INFOR) {
                    Message msg=new Message();
                    msg.what=MSG_AUTH_CANCEL;
                    msg.arg2=action;
                    msg.obj=plat;
                    handler.sendMessage(msg);
                }
            }
        });
        // A still-valid earlier authorization is removed first, so showUser goes through
        // authorization again rather than reusing the stored account.
        if(plat.isAuthValid()) {
            plat.removeAccount(true);
            Log.d(TAG,"plat.isAuthValid()");
            plat.showUser(null);
        } else {
            plat.showUser(null);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // MSG_AUTH_CANCEL has no case, so a cancelled login gives no toast and no listener call.
        switch(msg.what) {
            case MSG_AUTH_ERROR: {
                    Throwable t=(Throwable)msg.obj;
                    String text="caught error: " + t.getMessage();
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    t.printStackTrace();
                }
                break;
            case MSG_AUTH_COMPLETE: {
                    Object[] objs = (Object[])msg.obj;
                    String plat= (String)objs[0];
                    @SuppressWarnings("unchecked")
                    HashMap<String,Object> res=(HashMap<String,Object>)objs[1];
                    ThirdUserInfo info = (ThirdUserInfo)objs[2];
                    if (null!=loginListener) {
                        loginListener.onLogin(plat, res, info);
                    }
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run afterwards.
        return false;
    }
}
