/*
 * Holds one page of operation log records, read as InviteInfo entries, with ListPage paging data.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ListPage;
import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

public class GetOperateLogListResult extends ResponseResult {
	private static final long serialVersionUID = -6362533356455039312L;

	/**
	 * The JSON key record_list comes from SerializedName; getRecordList and setRecordList are the
	 * accessors.
	 */
	@SerializedName("record_list")
	private List<InviteInfo> list;

	private ListPage pageInfo;

	public ListPage getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(ListPage pageInfo) {
		this.pageInfo = pageInfo;
	}

	public List<InviteInfo> getRecordList() {
		return list;
	}

	public void setRecordList(List<InviteInfo> list) {
		this.list = list;
	}

}
