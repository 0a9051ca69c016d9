package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's ShareSDK entry class (third-party sign-in). No platform is contacted:
 * a platform has a signed-in user only after setUser names one, which a test or the run command
 * does.
 */
public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final Map<String, String[]> users = new HashMap<String, String[]>();
    private static Context context;

    public static synchronized void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized Platform getPlatform(String name) {
        if (context == null) {
            return null;
        }
        Platform plat = platforms.get(name);
        if (plat == null) {
            plat = new Platform(name);
            platforms.put(name, plat);
        }
        return plat;
    }

    /** Sets the user signed in on a platform ("QQ", "Wechat", "SinaWeibo"); a null id signs out. */
    public static synchronized void setUser(String platform, String userId, String userName, String userIcon) {
        if (userId == null) {
            users.remove(platform);
        } else {
            users.put(platform, new String[]{userId, userName, userIcon});
        }
    }

    static synchronized String[] getUser(String platform) {
        return users.get(platform);
    }
}
