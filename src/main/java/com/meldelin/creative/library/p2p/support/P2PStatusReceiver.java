/*
 * Turns broadcasts carrying a P2P task and its status into typed callbacks for subclasses.
 * onReceive accepts only intents whose action is this class's full name. It pulls the status, the
 * task and the optional error code and message from the extras, and passes them with the whole
 * extras Bundle to handlerStatus. handlerStatus asks the subclass's check whether to take the
 * event. It then picks one of five abstract callbacks by status, and for progress events it reads
 * progress and speed from the same Bundle.
 */
package com.meldelin.creative.library.p2p.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldelin.creative.library.p2p.entity.P2PActionStatus;
import com.meldelin.creative.library.p2p.entity.P2PTask;
import com.meldelin.creative.library.util.LogUtil;

import java.io.Serializable;

/**
 * 提供从Task中获取Task相关信息：状态，信息，进度，速度等实现方法
 */
public abstract class P2PStatusReceiver extends BroadcastReceiver {

	private static final String TAG = P2PStatusReceiver.class.getSimpleName();

	/**
	 * The action a sender must set for onReceive to handle its intent; it is this class's fully
	 * qualified name, so it differs from the action of any other receiver class.
	 */
	public static final String ACTION_URL_BROADCAST_RECEIVER = P2PStatusReceiver.class.getName();

	public P2PStatusReceiver() {
	}

	/**
	 * 驳回或接受Task进度回调
	 */
	protected abstract boolean check(P2PActionStatus status, P2PTask task, Bundle data);

	/**
	 * When check returns false the event is dropped with no callback, and a status matching none
	 * of the five branches is also dropped silently; for other statuses errorCode and errorMsg are
	 * only forwarded to onTaskFail.
	 */
	protected void handlerStatus(P2PActionStatus status, P2PTask task, int errorCode, String errorMsg, Bundle data) {
		if (check(status, task, data)) {
			if (P2PActionStatus.STATUS_PROGRESS == status) {
				// Progress is read under the key "int", not "progress", and both values default to
				// 0 when absent, so a progress broadcast without extras reports 0 percent at 0
				// bytes per second.
				int progress = data.getInt("int", 0);
				int speedByByte = data.getInt("speed", 0);
				LogUtil.d(TAG, "handlerStatus onTaskProgress: " + progress + ", speedByByte: " + speedByByte);
				onTaskProgress(progress, task, speedByByte);
			} else if (P2PActionStatus.STATUS_FAIL == status) {
				LogUtil.d(TAG, "handlerStatus onTaskFail, task: " + task);
				onTaskFail(task, errorCode, errorMsg);
			} else if (P2PActionStatus.STATUS_PAUSE == status) {
				LogUtil.d(TAG, "handlerStatus onTaskPause, task: " + task);
				onTaskPause(task);
			} else if (P2PActionStatus.STATUS_FINISH == status) {
				LogUtil.d(TAG, "handlerStatus onTaskFinsh, task: " + task);
				onTaskFinsh(task);
			} else if (P2PActionStatus.STATUS_START == status) {
				LogUtil.d(TAG, "handlerStatus onTaskStart, task: " + task);
				onTaskStart(task);
			}
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		P2PTask task;
		P2PActionStatus status;

		String action = intent.getAction();
		if (ACTION_URL_BROADCAST_RECEIVER.equals(action)) {
			Serializable errorCodeExtra = intent.getSerializableExtra("error_code");
			Serializable errorMsgExtra = intent.getSerializableExtra("error_msg");
			Serializable statusExtra = intent.getSerializableExtra("status");
			Serializable taskExtra = intent.getSerializableExtra("task");

			if (statusExtra instanceof P2PActionStatus && taskExtra instanceof P2PTask) {
				status = (P2PActionStatus) statusExtra;
				task = (P2PTask) taskExtra;

				// An absent error code becomes 0 with an empty message; when present, it is cast
				// to Integer and the message to String, so senders must use those types.
				if (errorCodeExtra == null) {
					this.handlerStatus(status, task, 0, "", intent.getExtras());
				} else {
					this.handlerStatus(status, task, (Integer) errorCodeExtra, (String) errorMsgExtra, intent.getExtras());
				}
			} else {
				LogUtil.w(TAG, "P2PStatusReceiver unkown message, data: " + intent.getExtras());
			}
		} else {
			LogUtil.w(TAG, "P2PStatusReceiver unkown action url, data: " + intent.getExtras());
		}
	}

	/**
	 * Task启动回调
	 */
	protected abstract void onTaskStart(P2PTask task);

	/**
	 * Task暂停回调
	 */
	protected abstract void onTaskPause(P2PTask task);

	/**
	 * Task完成回调
	 */
	protected abstract void onTaskFinsh(P2PTask task);

	/**
	 * Task失败回调
	 */
	protected abstract void onTaskFail(P2PTask task, int errCode, String errMsg);

	/**
	 * Task进度回调
	 */
	protected abstract void onTaskProgress(int progress, P2PTask task, int speedByByte);
}
