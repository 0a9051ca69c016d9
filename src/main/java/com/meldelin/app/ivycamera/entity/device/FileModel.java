package com.meldelin.app.ivycamera.entity.device;

import java.io.Serializable;

/**
 * An entry of a camera folder as file.json lists it (Gson, field names = JSON keys): fs_id is its
 * 0-based index in the folder, isdir 1 for a folder, ctime/mtime in ms.
 */
public class FileModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filename;
	private String path;
	private long size;
	private int fs_id;
	private int isdir;
	private long ctime;
	private long mtime;
	private String category;
	private String md5;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getFs_id() {
		return fs_id;
	}

	public void setFs_id(int fs_id) {
		this.fs_id = fs_id;
	}

	public int getIsdir() {
		return isdir;
	}

	public void setIsdir(int isdir) {
		this.isdir = isdir;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public long getMtime() {
		return mtime;
	}

	public String getCategory() {
		return category;
	}

	public String getMd5() {
		return md5;
	}

}
