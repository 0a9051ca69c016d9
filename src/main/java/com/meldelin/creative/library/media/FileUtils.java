package com.meldelin.creative.library.media;

import java.text.DecimalFormat;

/**
 * File helpers of the media library.
 */
public class FileUtils {

	private static final long KB = 1024;

	/** A byte count as text: "512B", "1.50KB", "3.25MB", "7.40GB". */
	public static String formateFileSize(long fileSize) {
		DecimalFormat format = new DecimalFormat("0.00");
		if (fileSize < KB) {
			return fileSize + "B";
		} else if (fileSize < KB * KB) {
			return format.format(fileSize * 1.0 / KB) + "KB";
		} else if (fileSize < KB * KB * KB) {
			return format.format(fileSize * 1.0 / KB / KB) + "MB";
		}
		return format.format(fileSize * 1.0 / KB / KB / KB) + "GB";
	}
}
