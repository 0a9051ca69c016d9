package com.meldelin.creative.library.p2p.support.task;

import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.entity.P2PTask;
import com.tw.norvimex.db.P2PBean;

/**
 * A key that stands for the transfer task with the same id: it equals any P2PTask with that id,
 * so P2PFileTransportService can find or remove a queued task by id alone. It carries no transfer.
 */
public class FileCancelTask implements P2PTask {

	private static final long serialVersionUID = -5140873325046416723L;

	private final long taskID;
	private P2PAction action = P2PAction.ACTION_STOP;

	public FileCancelTask(long taskID) {
		this.taskID = taskID;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof P2PTask && ((P2PTask) o).getTaskID() == taskID;
	}

	@Override
	public int hashCode() {
		return (int) (taskID ^ (taskID >>> 32));
	}

	@Override
	public long getTaskID() {
		return taskID;
	}

	@Override
	public P2PBean getP2PBean() {
		return null;
	}

	@Override
	public P2PAction getAction() {
		return action;
	}

	@Override
	public void setAction(P2PAction action) {
		this.action = action;
	}

	@Override
	public String getSourcePath() {
		return null;
	}

	@Override
	public String getTargetPath() {
		return null;
	}

	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public boolean isDownload() {
		return false;
	}

	@Override
	public String toString() {
		return "FileCancelTask: taskID: " + taskID;
	}
}
