package cn.sharesdk.framework.authorize;

/**
 * Stand-in for ShareSDK's AuthorizeAdapter (hooks of the authorization page). The stand-in shows
 * no page; it keeps the logo setting only.
 */
public class AuthorizeAdapter {

    private boolean logoHidden;

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        logoHidden = true;
    }
}
