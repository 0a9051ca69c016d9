/*
 * Holds one page of invite events: the InviteInfo entries and the ListPage paging data.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ListPage;
import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

public class GetInviteEventListResult extends ResponseResult {
	private static final long serialVersionUID = -6362533356455039312L;

	/**
	 * SerializedName binds the JSON key invite_list to this field, so renaming the field keeps the
	 * wire name; getInviteList and setInviteList expose it.
	 */
	@SerializedName("invite_list")
	private List<InviteInfo> list;

	private ListPage pageInfo;

	public ListPage getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(ListPage pageInfo) {
		this.pageInfo = pageInfo;
	}

	public List<InviteInfo> getInviteList() {
		return list;
	}

	public void setInviteList(List<InviteInfo> list) {
		this.list = list;
	}

}
