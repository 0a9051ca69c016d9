package com.meldelin.app.ivycamera.entity;

import android.graphics.Bitmap;

import com.meldelin.app.ivycamera.MySharedPreference;

/**
 * The signed-in account held in memory (GlobalConstants.getAccountInfo()): the bound phone, email,
 * user name and third-party accounts, profile values and the way the user logged in. The token is
 * not kept here; it is the one stored in preferences at login.
 */
public class AccountInfo {

	// Login ways, stored in pref "login_way"; 0 (an unset pref) matches none of them.
	public static final int LOGIN_WAY_EMAIL = 1;
	public static final int LOGIN_WAY_PHONE = 2;
	public static final int LOGIN_WAY_USERNAME = 3;
	public static final int LOGIN_WAY_THIRD = 4;

	private String clientID;
	private String emailAddress;
	private String phoneNumber;
	private String userName;
	private String wechatAccount;
	private String weboAccount;
	private String qqAcccount;
	private String sex;
	private String nickname;
	private String headUrl;
	private Bitmap headImg;
	private int loginWay;

	public String getToken() {
		return MySharedPreference.getInstance().getStringValue("user_login_token");
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getWechatAccount() {
		return wechatAccount;
	}

	public void setWechatAccount(String wechatAccount) {
		this.wechatAccount = wechatAccount;
	}

	public String getWeboAccount() {
		return weboAccount;
	}

	public void setWeboAccount(String weboAccount) {
		this.weboAccount = weboAccount;
	}

	public String getQqAcccount() {
		return qqAcccount;
	}

	public void setQqAcccount(String qqAcccount) {
		this.qqAcccount = qqAcccount;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setHeadImg(Bitmap headImg) {
		this.headImg = headImg;
	}

	public void setLoginWay(int loginWay) {
		this.loginWay = loginWay;
	}

}
