package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of a record task delete; taskID is the id that was sent, set by the client.
 */
public class DeleteTaskResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String taskID;

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

}
