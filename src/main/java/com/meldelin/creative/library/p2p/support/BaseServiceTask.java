package com.meldelin.creative.library.p2p.support;

import java.io.Serializable;

/**
 * A background job that TaskService runs on its own thread (or a caller runs through ThreadUtil).
 * It travels inside an Intent, so it is Serializable. taskID identifies it for TaskService: a
 * second start with the same id while one runs is ignored, and stopTask(id) cancels it.
 */
public abstract class BaseServiceTask<T> implements Runnable, Serializable {

	private static final long serialVersionUID = 3960356393393785146L;

	protected final String TAG = getClass().getSimpleName();

	protected String taskID;

	/** Set by run(), cleared by cancel(); tasks poll it to stop their work. */
	protected volatile boolean isRunning;

	private int delay;
	private boolean isNeedBroadcast2UI;
	private int whatForUICallback;

	/** True when the task may go on to execute(). Runs on the task thread, after isRunning is set. */
	protected abstract boolean executeCheck();

	protected abstract T execute();

	@Override
	public void run() {
		isRunning = true;
		if (executeCheck()) {
			execute();
		}
	}

	public boolean cancel() {
		isRunning = false;
		return true;
	}

	public String getTaskID() {
		return taskID;
	}

	/** Milliseconds TaskService waits before running the task. */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	int getDelay() {
		return delay;
	}

	public void setNeedBroadcast2UI(boolean isNeedBroadcast2UI) {
		this.isNeedBroadcast2UI = isNeedBroadcast2UI;
	}

	public void setWhatForUICallback(int whatForUICallback) {
		this.whatForUICallback = whatForUICallback;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[taskID=" + taskID + ", isRunning=" + isRunning + ", delay=" + delay
				+ ", isNeedBroadcast2UI=" + isNeedBroadcast2UI + ", whatForUICallback=" + whatForUICallback + "]";
	}
}
