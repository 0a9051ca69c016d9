/*
 * Callbacks for third-party login. LoginApi calls onLogin with the mapped platform name, the
 * token-bearing result map and the profile.
 */
package com.meldelin.app.ivycamera.thirdlogin;

import com.meldelin.app.ivycamera.entity.ThirdUserInfo;
import com.meldelin.app.ivycamera.entity.UserInfo;

import java.util.HashMap;

public interface  OnLoginListener {
    boolean onLogin(String platform, HashMap<String,Object> res, ThirdUserInfo info);
    boolean onRegister(UserInfo info);
}
