package com.meldelin.creative.library.p2p.entity;

import java.io.Serializable;

/**
 * A file or folder row in the file lists (camera files over the cloud, local media buckets).
 */
public class BaseFile implements Serializable {

	private static final long serialVersionUID = 2279520651389911562L;

	/** Kind of row. getType() orders them for sorting: the "return" row, folders, files. */
	public enum FileType {
		RETURN(0), DIR(1), FILE(2);

		private final int type;

		FileType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/** Matches the name case-insensitively ("dir", "file", "return"); anything else is FILE. */
		public static FileType parseType(String value) {
			for (FileType t : values()) {
				if (t.name().equalsIgnoreCase(value)) {
					return t;
				}
			}
			return FILE;
		}
	}

	/** Selection state of a folder whose children are selected in full or in part. */
	public enum SelectStatus {
		STATUS_SELECTED, STATUS_HALF_SELECTED
	}

	private String name;
	private String path;
	private long size;
	private String createdDate;
	private String modifyDate;
	private long modifyDateTime;
	private FileType type;
	private boolean isFolder;
	private String md5;
	private String localImagePath;
	private boolean isSelect;
	private SelectStatus selectStatus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public long getModifyDateTime() {
		return modifyDateTime;
	}

	public void setModifyDateTime(long modifyDateTime) {
		this.modifyDateTime = modifyDateTime;
	}

	public FileType getType() {
		return type;
	}

	public void setType(FileType type) {
		this.type = type;
	}

	public boolean isDir() {
		return isFolder;
	}

	public void setFoder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/** Null unless the row is a partly or fully selected folder; the lists draw null as unchecked. */
	public SelectStatus getSelectStatus() {
		return selectStatus;
	}

	@Override
	public String toString() {
		return "BaseFile [name=" + name + ", path=" + path + ", size=" + size + ", type=" + type + ", isDir="
				+ isFolder + ", modifyDate=" + modifyDate + ", md5=" + md5 + "]";
	}
}
