package com.meldelin.app.ivycamera.entity;

import com.meldelin.app.ivycamera.entity.filemgmt.IPCFileType;

/**
 * One row of the file lists: a local picture or video, or a video on the camera's card, with its
 * selection and downloaded flags.
 */
public class FileAdapterInfo {

	private String fileName;
	private String displayName;
	private String filePath;
	private String picturePath;
	private IPCFileType fileType;
	private int fs_id;
	private long size;
	private long lastUpdateTime;
	private String type;
	private boolean selected;
	private boolean downloaded;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public IPCFileType getFileType() {
		return fileType;
	}

	public void setFileType(IPCFileType fileType) {
		this.fileType = fileType;
	}

	public int getFs_id() {
		return fs_id;
	}

	public void setFs_id(int fs_id) {
		this.fs_id = fs_id;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

}
