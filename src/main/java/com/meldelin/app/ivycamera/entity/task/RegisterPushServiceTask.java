/*
 * Push task fixed to ACTION_REGISTER; its response hook only defers to the base, and the
 * constructor replaces the base taskID with this class's full name.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.os.Message;

import com.meldelin.app.ivycamera.entity.PushAction;

/**
 * push服务任务 . <br>
 * 
 */
public class RegisterPushServiceTask extends PushServiceTask {
	private static final long serialVersionUID = -8722632865063750262L;

	@Override
	protected void responseHandler(Message msg) {
		super.responseHandler(msg);
	}

	public RegisterPushServiceTask(String userToken) {
		super(PushAction.ACTION_REGISTER, userToken);
		this.taskID = RegisterPushServiceTask.class.getName();
	}
}
