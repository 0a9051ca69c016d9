package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

/**
 * Reply of account_info.json: the accounts bound to the user (mobile, email, username, WeChat,
 * Weibo_sina, QQ), each with its login account.
 */
public class GetUserBindListResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	@SerializedName("account_list")
	private List<UserBindInfoResult> bindAcountList;

	public List<UserBindInfoResult> getBindAcountList() {
		return bindAcountList;
	}

}
