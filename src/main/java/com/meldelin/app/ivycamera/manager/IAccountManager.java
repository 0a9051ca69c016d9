/*
 * Declares account, device, push, SMS and third-party account operations, together with the
 * message codes that report their outcome. The methods return nothing; the outcome comes back
 * later as a Handler message whose what is one of these codes. WirelessStatePage shows this for
 * getWirelessStatus with HANDLER_GET_WIRELESS_STATUS.
 */
package com.meldelin.app.ivycamera.manager;

import com.meldelin.app.ivycamera.entity.ListPage;

import org.json.JSONArray;

public interface IAccountManager {
	/**
	 * Interface fields are implicitly public static final. All 50 codes here are distinct, and a
	 * new one must not reuse a value, because a Handler switch tells replies apart by what alone.
	 */
	int HANDLER_GET_USER_INFO = 3001;
	int HANDLER_UPDATE_PASSWORD = 3005;
	int  HANDLER_UPDOWNLOAD_HEAD_IMAGE = 3009;
	int  HANDLER_UPDATE_USER_INFO_GENDER = 3019;
	int  HANDLER_UPDATE_USER_INFO_USERNAME = 3018;
	int  HANDLER_UPDATE_USER_INFO_HEADURL = 3021;
	int  HANDLER_UPDATE_FIRMWARE_VERSION = 3023;
	int  HANDLER_CHECK_CAMERA_IS_NEW = 3027;
	int  HANDLER_GET_CAMERA_VERSION = 3015;
	int  HANDLER_CHECK_APP_IS_NEW = 3029;
	int  HANDLER_UPDATE_PROFILE = 3031;
	int  HANDLER_LOGIN = 3033;
	int  HANDLER_THIRD_LOGIN = 3089;
	int  HANDLER_THIRD_REG = 3091;
	int  HANDLER_BIND_THIRD_ACCOUNT = 3085;
	int  HANDLER_UNBIND_THIRD_ACCOUNT = 3087;
	int  HANDLER_REPORT_BAIDU_ID = 3035;
	int  HANDLER_CLEAR_TOKEN = 3048;
	int  HANDLER_DELETE_PUSH_EVENT = 3049;
	int  HANDLER_FLAG_PUSH_READED = 3051;
	int  HANDLER_DELETE_CALL_EVENT = 3050;
	int  HANDLER_GET_PUSH_INFO = 3046;
	int  HANDLER_SEARCH_USER_BY_PHONE = 3053;
	int  HANDLER_SEARCH_USER = 3093;
	int  HANDLER_FEEDBACK_PROBLEM = 3055;
	int  HANDLER_GET_EMAIL_SMS = 3057;
	int  HANDLER_UPDATE_USER_INFO_NICKNAME = 3017;
	int  HANDLER_UPDATE_USER_INFO = 3003;
	int  HANDLER_UPDATE_USER_HEAD = 3011;
	int  HANDLER_GET_CAMERA_NEW_VERSION = 3025;
	int  HANDLER_GET_APP_NEW_VERSION = 3013;
	int  HANDLER_GET_CALL_LOG_LIST = 3063;
	/**
	 * WirelessStatePage receives this code with a WirelessStatusResult in msg.obj.
	 */
	int  HANDLER_GET_WIRELESS_STATUS = 3061;
	int  HANDLER_GET_USER_BIND_INFO = 3065;
	int  HANDLER_APP_VERSION_UPGRADE = 3007;
	int  USER_REGISTER = 3041;
	int  GET_REGISTER_SMS = 3039;
	int  GET_OLD_EMAIL_SMS = 3081;
	int  HANDLER_UN_REGISTER_PUSH = 3045;
	int  HANDLER_GET_CAMERA_UPGRADE_STATE = 3059; // 摄像机升级状态回调
	int  GET_BIND_NEW_PHONE_SMS = 3067;
	int  GET_BIND_OLD_PHONE_SMS = 3069;
	int  HANDLER_BIND_ACCOUNT = 3071;
	int  HANDLER_VERIFY_OLD_PHONE = 3073;
	int  HANDLER_UPDATE_PHONE   = 3075;
	int  GET_FIND_PWD_SMS = 3037;
	int  USER_RESET_PWD = 3043;
	int  GET_UPDATE_EMAIL_SMS = 3079;
	int  HANDLER_VERIFY_OLD_EMAIL = 3083;
	int  GET_BIND_EMAIL_SMS = 3077;

	/**
	 * final on interface parameters does not bind implementations; each implementing method sets
	 * its own modifiers.
	 */
	void getUserInfo(final String token);
	void updateUserInfoNickname(final String token, final String nickName);
	void updateUserInfoGender(final String token, final int gender);
	void updateUserInfoUsername(final String token, final String userName);
	void updateUserInfoHeadUrl(final String token, final String headUrl);
	void updateHeadImage(final String token, final String imageName);
	void updatePassword(final String token, final String oldPwd, final String newPwd);
	void updateUserProfile(String token, String profile);
	/**
	 * versionCode is a primitive long here, so it cannot be null.
	 */
	void checkAppIsNew(final int packageNum, final long versionCode,
							  final String packageName);
	void getAppNewVersion(final String packageName);

	/**
	 * type is a boxed Integer, so callers may pass null, both here and in checkCameraIsNew.
	 */
	void getCameraVersion(final String token, final String deviceType,
								final String devId, final Integer type);

	/**
	 * public is implicit for interface methods, so the modifier changes nothing.
	 */
	public void checkCameraIsNew(final int packageNum, final long versionCode,
								 final String packageName, final String deviceType,
								 final String devId, final Integer type, final String url);

	/**
	 * time is a boxed Integer and versionCode is a String, unlike the long versionCode of
	 * checkAppIsNew.
	 */
	void updateFirmwareVersion(final String token, final String devId,
							   final String versionCode, final Integer time, final String desc);
	void login(final String loginName, final String pwd, final int loginType);

	void feedbackProblem(final String content);

	/**
	 * Varargs: callers may pass several numbers, an array, or nothing at all, in which case
	 * phoneList is empty.
	 */
	void searchUserByPhone(final String... phoneList);

    /**
     * deletePushEvent has four overloads, told apart by parameter count and types; the (String,
     * long, long) and (String, String, int) forms differ only in their last two types.
     */
    void deletePushEvent(final String token, final long eventSeq, final long endSeq);

    void deletePushEvent(final String token, final String nowDeviceID, final int requestType);

	void searchUserByAccount(String account);

	/**
	 * Here and in flagPushReaded, a bare null as the second argument is ambiguous between the
	 * JSONArray and String overloads and needs a cast.
	 */
	void deletePushEvent(String token, JSONArray eventsArray);

	void flagPushReaded(String token, JSONArray eventsArray, boolean readstate);
	
	void flagPushReaded(String token, String deviceID, boolean readstate);
	
	/**
	 * getEventInfo(null) does not compile, because it matches both the String and the Long
	 * overload; cast the null to pick one.
	 */
	void getEventInfo(final String deviceId);
	
	void getEventInfo(final Long userId);

	/**
	 * The ListPage forms take a boxed Long eventType that may be null; the four-argument form adds
	 * msgCount.
	 */
	void getEventInfo(ListPage nowPage, String nowDeviceID, Long eventType);

	void getEventInfo(ListPage nowPage, String nowDeviceID,
					  Long eventType, int msgCount);

	void registerPush(final long userId, final String user_token,
								   final String pkgName, final String pushID, final String platformID);
	
	void unRegisterPush(final long userId, final String user_token,
								     final String pkgName, final String pushID, final String platform);
	
	void clearToken(final String noEncodeToken);

	void registerUser(final String loginName, final String pwd,
						 final String verifyCode, final boolean checkOk);

	void deletePushEvent(String token);

	void getEmailSmsCode(final String email);
	
	void getEmailRegisterSms(final String email);

	void getRegisterSmsCode(final String phoneNum) ;

	void getOldBindPhoneSmsCode(final String phoneNum);

	void getNewBindPhoneSmsCode(final String phoneNum);

	void resetUserPwd(final String loginName, final String newPwd,
								   final String codeGot);

	void updateEmail(final String email);
	
	void getFindPwdSmsCode(final String loginName) ;

	/**
	 * start is a boxed Long, so null is a valid value.
	 */
	void getCallLogList(String token, String devId, int count, Long start,
						boolean in);

	/**
	 * IorO is a plain int, and callIDList is an array that may be empty.
	 */
	void deleteCallLog(String token, String devId, int IorO,
			String[] callIDList);

	void getUserBindInfo(final String token);

	void updatePhone(String token, String phone, String gotCode, String verifyCode);

	void verifyOldPhone(final String verifyCode, final String phoneNum);

	void verifyOldEmail(final String verifyCode, final String emailNum);

	/**
	 * WirelessStatePage passes the stored login token and the "dev_id" extra here.
	 */
	void getWirelessStatus(final String token, final String devId);

	void bindPhone(final String phone, final String pwd);

	void bindEmail(final String email);
	
	void getCameraUpgradeState(final String token, final String devId);

	/**
	 * 绑定第三方帐号
	 * 
	 * @param snsName 第三方帐号的昵称
	 * @param snsId 第三方帐号的ID
	 * @param snsType 第三方平台的类型
	 */
	void bindThirdAccount(String snsName, String snsId, String snsType) ;

	/**
	 * 解绑第三方帐号
	 * 
	 * @param snsId 第三方帐号的ID
	 * @param snsType
	 */
	void unBindThirdAccount(String snsId, String snsType) ;

	/**
	 * 第三方帐号登录
	 * 
	 * @param snsId　第三方平台的ID
	 * @param snsType　第三方平台的类型
	 * @param token
	 */
	void thirdLogin(String snsId, String snsType, String token) ;

	/**
	 * 第三方帐号注册功能
	 * 
	 * @param snsId 第三方帐号的ID
	 * @param snsType 第三方平台类型
	 * @param token
	 */
	void thirdReg(String snsId, String snsType, String token);
}
