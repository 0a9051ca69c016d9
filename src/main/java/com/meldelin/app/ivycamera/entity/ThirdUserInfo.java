package com.meldelin.app.ivycamera.entity;

/**
 * Profile of a third-party account (QQ, WeChat, Weibo) as the sign-in platform reports it.
 */
public class ThirdUserInfo {

	private boolean thirdLogin;
	private String nickName;
	private String headIconUrl;
	private String gender;

	public boolean isThirdLogin() {
		return thirdLogin;
	}

	public void setThirdLogin(boolean thirdLogin) {
		this.thirdLogin = thirdLogin;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

}
