/*
 * Carries the VideoRecordTask entries that Gson reads from the task_list key of a response.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.google.gson.annotations.SerializedName;
import com.meldelin.app.ivycamera.entity.ResponseResult;

import java.util.List;

public class QueryTaskResult extends ResponseResult {

	private static final long serialVersionUID = 424589119442289302L;

	/**
	 * The JSON key differs from the field name, so the annotation must stay if the field is
	 * renamed.
	 */
	@SerializedName("task_list")
	private List<VideoRecordTask> taskList;

	public List<VideoRecordTask> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<VideoRecordTask> taskList) {
		this.taskList = taskList;
	}

}
