/*
 * Starts and stops background work by sending intents to two services in this app's own package.
 * The two startTask overloads and stopTask target TaskService with the payload under
 * "data_task_list" and a ServiceTaskAction under "data_task_action". startP2PTask and stopP2PTask
 * target P2PFileTransportService with a P2PAction under "action" and the task or task IDs in the
 * extras. Every method resolves the package through MyApplication.getInstance(), so MyApplication
 * must be set up before any call.
 */
package com.meldelin.creative.library.p2p.support;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.entity.P2PTask;
import com.meldelin.creative.library.p2p.support.task.ServiceTaskAction;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

public final class TaskExecutor {

	private static final String TAG = TaskExecutor.class.getSimpleName();

	public static void startTask(BaseServiceTask task) {
		LogUtil.d(TAG, "startTask, BaseServiceTask: " + task);
		Intent i = new Intent(TaskService.ACTION_URL);
		i.putExtra("data_task_list", task);
		i.putExtra("data_task_action", ServiceTaskAction.ACTION_START);
		// Limiting the intent to this app's package keeps it from resolving to a service in
		// another app that declares the same action.
		i.setPackage(MyApplication.getInstance().getPackageName());
		MyApplication.getInstance().startService(i);
	}

	public static void stopTask(String taskID) {
		LogUtil.d(TAG, "stopTask, taskID: " + taskID);
		Intent i = new Intent(TaskService.ACTION_URL);
		// The stop request reuses the "data_task_list" key but carries the ID string instead of a
		// task object, so the service has to tell the two apart by the "data_task_action" value.
		i.putExtra("data_task_list", taskID);
		i.putExtra("data_task_action", ServiceTaskAction.ACTION_STOP);
		i.setPackage(MyApplication.getInstance().getPackageName());
		MyApplication.getInstance().startService(i);
	}

	/**
	 * Same as the one-argument startTask, but it first records on the task whether to broadcast to
	 * the UI and which what value to use, before the service is started with it.
	 */
	public static void startTask(BaseServiceTask task, boolean isNeedBroadcast2UI, int whatForUICallback) {
		LogUtil.d(TAG, "startTask, isNeedBroadcast2UI: " + isNeedBroadcast2UI + ", whatForUICallback: " + whatForUICallback);
		Intent i = new Intent(TaskService.ACTION_URL);
		i.putExtra("data_task_list", task);
		i.putExtra("data_task_action", ServiceTaskAction.ACTION_START);
		task.setNeedBroadcast2UI(isNeedBroadcast2UI);
		task.setWhatForUICallback(whatForUICallback);
		i.setPackage(MyApplication.getInstance().getPackageName());
		MyApplication.getInstance().startService(i);
	}

 	/**
	 * 开启P2P任务
	 */
	public static void startP2PTask(P2PAction action, P2PTask task) {
		// The task and action travel as Serializable extras under "task" and "action"; the
		// ComponentName returned by startService is logged, and it is null when no matching
		// service was found.
		Bundle initialExtras = new Bundle();
		initialExtras.putSerializable("task", task);
		initialExtras.putSerializable("action", action);
		Intent intent = new Intent(P2PFileTransportService.ACTION_URL_TASK_SERVICE);
		intent.putExtras(initialExtras);
		intent.setPackage(MyApplication.getInstance().getPackageName());
		ComponentName name = MyApplication.getInstance().startService(intent);
		LogUtil.d(TAG, "startP2PTask: " + name);
	}

	/**
	 * 停止P2P任务
	 */
	public static void stopP2PTask(Long... taskID) {
		// One ID goes under "id" and several under "idList"; for example stopP2PTask(7L) sets
		// id=7, while stopP2PTask(1L, 2L) sets idList=[1, 2], and with no IDs only the stop action
		// is sent.
		Bundle initialExtras = new Bundle();
		initialExtras.putSerializable("action", P2PAction.ACTION_STOP);
		if (1 == taskID.length) {
			initialExtras.putLong("id", taskID[0]);
		} else if (taskID.length > 1) {
			long[] ids = new long[taskID.length];
			for (int i = 0; i < taskID.length; i++) {
				ids[i] = taskID[i];
			}
			initialExtras.putLongArray("idList", ids);
		}
		Intent intent = new Intent(P2PFileTransportService.ACTION_URL_TASK_SERVICE);
		intent.putExtras(initialExtras);
		intent.setPackage(MyApplication.getInstance().getPackageName());
		ComponentName name = MyApplication.getInstance().startService(intent);
		LogUtil.d(TAG, "stopP2PTask: " + name);
	}
}
