package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.app.ivycamera.entity.ResponseResult;

/**
 * Reply of a record task add (POST task.json): the result code only.
 */
public class AddTaskResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

}
