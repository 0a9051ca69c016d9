/*
 * Response entity extending ResponseResult that carries a task ID and the RecordTaskContent of the
 * source task, both held as plain bean properties with no validation.
 */
package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

public class UpdateTaskResult extends ResponseResult {

	private static final long serialVersionUID = 3429328268203092765L;

	private String taskID;
	private RecordTaskContent sourceTask;

	public RecordTaskContent getSourceTask() {
		return sourceTask;
	}

	public void setSourceTask(RecordTaskContent sourceTask) {
		this.sourceTask = sourceTask;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
}
