package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: the authorization and profile of the user signed in on a
 * platform. The gender is not known to the stand-in.
 */
public class PlatformDb {

    private String token;
    private String userId;
    private String userName;
    private String userIcon;

    void set(String token, String userId, String userName, String userIcon) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    void clear() {
        set(null, null, null, null);
    }

    public String getToken() {
        return token;
    }

    public String getUserGender() {
        return null;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
