package com.meldelin.creative.library.p2p.entity;

import java.io.Serializable;

/**
 * One row of the transfer lists: a P2PTask with its file, progress and state. Rows are equal when
 * their tasks have the same id, so a row rebuilt from a task finds the row already listed.
 */
public class TransferInfo implements Serializable {

	private static final long serialVersionUID = -1811440342393062788L;

	public enum TransferState {
		WAITING, RUNING, PAUSING, PAUSE, FAIL, FINISH
	}

	public enum TransferType {
		Download, Upload
	}

	private P2PTask task;
	private BaseFile transferFile;
	private int progress;
	private int maxProgress;
	private String speed;
	private TransferState state;
	private TransferType transferType;
	private boolean isCheck;

	public P2PTask getTask() {
		return task;
	}

	public void setTask(P2PTask task) {
		this.task = task;
	}

	public BaseFile getTransferFile() {
		return transferFile;
	}

	public void setTransferFile(BaseFile transferFile) {
		this.transferFile = transferFile;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	/** Progress as a whole percentage of maxProgress, e.g. "42%". */
	public String getRate() {
		long percent = maxProgress > 0 ? (long) progress * 100 / maxProgress : 0;
		return percent + "%";
	}

	public TransferState getState() {
		return state;
	}

	public void setState(TransferState state) {
		this.state = state;
	}

	public TransferType getTransferType() {
		return transferType;
	}

	public void setTransferType(TransferType transferType) {
		this.transferType = transferType;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TransferInfo) || task == null) {
			return false;
		}
		P2PTask other = ((TransferInfo) o).task;
		return other != null && task.getTaskID() == other.getTaskID();
	}

	@Override
	public int hashCode() {
		long id = task == null ? 0 : task.getTaskID();
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return "TransferInfo [task=" + task + ", state=" + state + ", progress=" + progress + "/" + maxProgress
				+ ", speed=" + speed + "]";
	}
}
