/*
 * Hides the ShareSDK logo on the authorization page as soon as it is created.
 */
package com.meldelin.app.ivycamera.thirdlogin;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAdapter extends AuthorizeAdapter {
    
    @Override
    public void onCreate() {
        super.onCreate();
        hideShareSDKLogo();
    }
}
