package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

/**
 * Reply of video_list.json: one page of a day's recordings ("list") and the number of recordings
 * that day ("total", a number in text; the last fs_id of the day is total - 1).
 */
public class GetRecordListResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	@SerializedName("list")
	private List<RecordInfo> recordList;

	private String total;

	public List<RecordInfo> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<RecordInfo> recordList) {
		this.recordList = recordList;
	}

	public String getTotal() {
		return total;
	}

}
