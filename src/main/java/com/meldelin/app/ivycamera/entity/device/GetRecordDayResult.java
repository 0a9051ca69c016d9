/*
 * Wraps the RecordDayInfo entries returned by a response, alongside the inherited ResponseResult
 * fields.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

public class GetRecordDayResult extends ResponseResult {
	private static final long serialVersionUID = -3158277924381953430L;

	private List<RecordDayInfo> list;

	public List<RecordDayInfo> getList() {
		return list;
	}

	public void setList(List<RecordDayInfo> list) {
		this.list = list;
	}

}
