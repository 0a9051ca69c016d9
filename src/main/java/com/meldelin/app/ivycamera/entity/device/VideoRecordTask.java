package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A scheduled recording of a camera, an entry of task.json's task_list: its id, camera, tag and
 * the schedule (task_content).
 */
public class VideoRecordTask implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("task_id")
	private String taskId;

	@SerializedName("dev_id")
	private String devId;

	private String tag;

	@SerializedName("task_content")
	private RecordTaskContent taskContent;

	public String getTaskId() {
		return taskId;
	}

	public String getDevId() {
		return devId;
	}

	public String getTag() {
		return tag;
	}

	public RecordTaskContent getTaskContent() {
		return taskContent;
	}

}
