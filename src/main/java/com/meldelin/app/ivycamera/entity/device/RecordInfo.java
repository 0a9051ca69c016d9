/*
 * Describes one recorded video file by its path, size, file system id and display fields. Name,
 * file name and duration are cached on first read and parsed out of the path, which they split on
 * the separator, dashes and the last dot, expecting a fixed layout of at least six dash parts.
 */
package com.meldelin.app.ivycamera.entity.device;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

public class RecordInfo implements Serializable {
	private static final long serialVersionUID = 6121846253308233816L;
	/**
	 * Gson maps video_path onto path; the parsing getters other than showFileName need it
	 * non-null.
	 */
	@SerializedName("video_path")
	private String path;
	private int size;
	private String name;
	/**
	 * -1 marks the duration as not yet parsed, so getTime parses it on first call.
	 */
	private int time = -1;
	private int fs_id;
	private String fileName;

	public int getFs_id() {
		return fs_id;
	}

	public void setFs_id(int fs_id) {
		this.fs_id = fs_id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSizeInByte() {
		return size;
	}

	public void setSizeInByte(int sizeInByte) {
		this.size = sizeInByte;
	}

	public String getFileName() {
		if (fileName == null) {
			// Takes everything after the last separator; with no separator, fileName stays null
			// and the lookup repeats on each call.
			int start = path.lastIndexOf(File.separator);
			if (-1 != start)
				fileName = path.substring(start + 1);
		}

		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		if (name == null) {
			int start = path.lastIndexOf(File.separator);
			int end = path.lastIndexOf(".");
			// For a base name such as a-b-c-10-20-30.mp4, splitting the text between the last
			// separator and the last dot gives parts 3 to 5, so the name is 10:20:30.
			if (-1 != start && -1 != end) {
				String[] array = path.substring(start + 1, end).split("-");
				name = array[3] + ":" + array[4] + ":" + array[5];
			}
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTime() {
		if (-1 == time) {
			// Parses the digits between the last dash and the last dot, so the path from the
			// getName example gives 30.
			int start = path.lastIndexOf("-");
			int end = path.lastIndexOf(".");
			time = Integer.parseInt(path.substring(start + 1, end));
		}
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String showFileName() {
		// Splits the whole path rather than the base name and joins dash parts 4 and 5 with a
		// colon; a null or empty path gives an empty string.
		if (!TextUtils.isEmpty(path)) {
			String[] array = path.split("-");
			return array[4] + ":" + array[5];
		}
		return "";
	}
}
