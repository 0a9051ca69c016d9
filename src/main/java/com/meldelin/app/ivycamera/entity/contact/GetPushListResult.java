package com.meldelin.app.ivycamera.entity.contact;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.EventInfo;

import java.util.List;

/**
 * Reply of ipc_alarm.json: the alarm events of the user's cameras.
 */
public class GetPushListResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	@SerializedName("alarm_list")
	private List<EventInfo> eventList;

	public List<EventInfo> getEventList() {
		return eventList;
	}

}
