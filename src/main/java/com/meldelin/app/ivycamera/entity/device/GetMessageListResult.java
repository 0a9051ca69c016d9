/*
 * Carries the list of MessageInfo status entries from a response.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.MessageInfo;
import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

public class GetMessageListResult extends ResponseResult {

	private static final long serialVersionUID = -5202621577056008082L;
	
	/**
	 * Gson fills this from the status_list key; the getter and setter keep the m prefix in their
	 * names.
	 */
	@SerializedName("status_list")
	private List<MessageInfo> mMsgList;

	public List<MessageInfo> getmMsgList() {
		return mMsgList;
	}

	public void setmMsgList(List<MessageInfo> mMsgList) {
		this.mMsgList = mMsgList;
	}
}
