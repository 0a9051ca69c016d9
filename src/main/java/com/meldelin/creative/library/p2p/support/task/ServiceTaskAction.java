package com.meldelin.creative.library.p2p.support.task;

/**
 * What TaskService does with the "data_task_list" extra: start the task it holds, or stop the
 * task whose id it holds.
 */
public enum ServiceTaskAction {
	ACTION_START, ACTION_STOP
}
