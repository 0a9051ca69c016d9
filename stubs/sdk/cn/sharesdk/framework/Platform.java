package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ShareSDK's Platform. showUser completes through the listener with the user that
 * ShareSDK.setUser named for this platform, and reports onError when there is none.
 */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void showUser(String account) {
        String[] user = ShareSDK.getUser(name);
        if (user == null) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, new Throwable("no user signed in on " + name));
            }
            return;
        }
        db.set(UUID.randomUUID().toString(), user[0], user[1], user[2]);
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", user[0]);
        res.put("nickname", user[1]);
        res.put("icon", user[2]);
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }
}
