package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of profile.json (GET): the user's nick name and avatar URL.
 */
public class UserInfoResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	@SerializedName(value = "nick_name", alternate = {"nickname"})
	private String nickname;

	private String head;

	public String getNickname() {
		return nickname;
	}

	public String getHead() {
		return head;
	}

}
