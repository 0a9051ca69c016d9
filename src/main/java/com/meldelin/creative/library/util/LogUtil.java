package com.meldelin.creative.library.util;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging over android.util.Log with a level filter (android.util.Log level values). When writing
 * is enabled, every line that passes the filter is also appended to the log file; a file that
 * reaches MAX_LOG_FILE_SIZE is renamed to "<file>.1" (replacing the older one) and a new file is
 * started.
 */
public final class LogUtil {

	private static final String DEFAULT_TAG = "IPC";

	/** Size in bytes at which the log file rolls over. */
	public static int MAX_LOG_FILE_SIZE = 5 * 1024 * 1024;

	private static int logLevel = Log.INFO;
	private static boolean isWriteEnable = false;
	private static String logFilePath;
	private static Writer writer;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

	private LogUtil() {
	}

	public static int getLogLevel() {
		return logLevel;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static boolean isWriteEnable() {
		return isWriteEnable;
	}

	/**
	 * Turns writing to the given file on or off. The file is opened on the first line written.
	 */
	public static synchronized void setWriteFile(boolean enable, String filePath) {
		if (writer != null && (!enable || !filePath.equals(logFilePath))) {
			closeWriter();
		}
		isWriteEnable = enable;
		logFilePath = filePath;
	}

	public static void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg, null);
	}

	public static void d(String msg) {
		log(Log.DEBUG, DEFAULT_TAG, msg, null);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		log(Log.DEBUG, tag, msg, tr);
	}

	public static void i(String msg) {
		log(Log.INFO, DEFAULT_TAG, msg, null);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		log(Log.INFO, tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		log(Log.WARN, tag, msg, tr);
	}

	public static void e(String msg) {
		log(Log.ERROR, DEFAULT_TAG, msg, null);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg, null);
	}

	public static void e(String tag, Throwable tr) {
		log(Log.ERROR, tag, tr == null ? null : tr.getMessage(), tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		log(Log.ERROR, tag, msg, tr);
	}

	private static void log(int level, String tag, String msg, Throwable tr) {
		if (level < logLevel) {
			return;
		}
		String text = String.valueOf(msg);
		if (tr != null) {
			text = text + '\n' + Log.getStackTraceString(tr);
		}
		Log.println(level, tag, text);
		if (isWriteEnable) {
			write(level, tag, text);
		}
	}

	private static synchronized void write(int level, String tag, String text) {
		if (!isWriteEnable || logFilePath == null) {
			return;
		}
		try {
			File file = new File(logFilePath);
			if (file.length() >= MAX_LOG_FILE_SIZE) {
				closeWriter();
				File old = new File(logFilePath + ".1");
				old.delete();
				file.renameTo(old);
			}
			if (writer == null) {
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				writer = new FileWriter(file, true);
			}
			StringBuilder line = new StringBuilder(text.length() + 64);
			line.append(DATE_FORMAT.format(new Date())).append(' ')
					.append(Process.myPid()).append('-').append(Thread.currentThread().getId()).append(' ')
					.append("VDIWEA".charAt(Math.min(Math.max(level - Log.VERBOSE, 0), 5))).append('/')
					.append(tag).append(": ").append(text).append('\n');
			writer.write(line.toString());
			writer.flush();
		} catch (IOException e) {
			Log.w(DEFAULT_TAG, "Write log file fail: " + logFilePath, e);
			closeWriter();
		}
	}

	private static void closeWriter() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				Log.w(DEFAULT_TAG, "Close log file fail.", e);
			}
			writer = null;
		}
	}
}
