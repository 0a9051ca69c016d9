/*
 * Keeps session and device values in static fields, so every caller in the process shares one
 * copy, and offers small helpers around them. The helpers build the mobile-code request URL from
 * RequestAddress and NetRequest parameters, turn two millisecond timestamps into whole seconds,
 * pack an int into four bytes and wrap a boolean as a single byte.
 */
package com.meldelin.app.ivycamera;

import com.meldelin.app.ivycamera.entity.UserInfo;
import com.meldelin.app.ivycamera.server.NetRequest;
import com.meldelin.app.ivycamera.util.RequestAddress;

import java.util.UUID;

public class DataManager {

    protected static String mAccessToken = "";//token
    protected static String mTokenExpire = "";
    protected static String mLoginUser = "";
    protected static String mLoginPwd = "";
    protected static String mFristLoginPwd = "";
    protected static String mDeviceId = "";//device ID
    protected static String mDeviceName = "";
    protected static String mDeviceAddr = "";
    protected static String mMobile = ""; //mobile


    protected static UserInfo mMyInfo = null;//User Info

    protected static String mAppURL = "";
    protected static int mVersionCode = 0;


    public static String mToken = "";

    public static String getAccessToken() {
        return mAccessToken;
    }

    public static UserInfo getMyInfo() {
        return mMyInfo;
    }

    public static void setMyInfo(UserInfo myInfo) {
        DataManager.mMyInfo = myInfo;
    }

    public static String getDeviceName() {
        return mDeviceName;
    }

    private String getMsgId() {
        String tmpMsgId = UUID.randomUUID().toString().replace("-", "");
        return tmpMsgId;
    }


    /**
     * The parameter shadows the static mMobile field, so only the passed number goes into the
     * query, which getParams renders and which is appended directly to the base URL.
     */
    public static String getMobileCodeUrl(String mMobile) {
        NetRequest.HttpParam mHttpParam = NetRequest.getInstance().new HttpParam();
        mHttpParam.addParams("mobile", mMobile);
        mHttpParam.addParams("type", "registration");

        String str = RequestAddress.getInstance().getMobileCodeUrl();

        return str + mHttpParam.getParams();
    }

    /**
     * Integer division truncates toward zero: savetime 1000 and selectedtime 6500 give 5500 / 1000
     * = 5; an earlier selectedtime gives a negative value, and the int cast keeps only the low 32
     * bits of very large spans.
     */
    public int getIntervalSec(long savetime, long selectedtime) {
        long timeInterval = (selectedtime - savetime) / 1000;
        int i = (int) timeInterval;
        return i;
    }

    /**
     * Most significant byte first: 258 (0x00000102) becomes {0, 0, 1, 2}.
     */
    private byte[] intToByte(int i) {
        // big-endian
        byte[] result = new byte[4];
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    public byte[] getAvoidLostData(boolean bool) {
        byte[] result;
        result = new byte[1];
        // The result is always one byte, 1 for true and 0 for false.
        result[0] = (byte) (bool ? 1 : 0);

        return result;
    }
}
