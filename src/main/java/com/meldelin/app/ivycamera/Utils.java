package com.meldelin.app.ivycamera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.creative.library.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers: strings and screen sizes, process names, the local folders under
 * IPCApplication.HOME_DIR, the "camera is playing" flag shared with the :play process, audio
 * frame sizes and a few device checks.
 */
public class Utils {

	private static final String TAG = "Utils";

	/** Header bytes in front of the audio payload of a camera packet. */
	private static final int AUDIO_HEADER_LEN = 23;

	public static class Spacing {
		public int spacingX;
		public int spacingY;

		public Spacing(int spacingX, int spacingY) {
			this.spacingX = spacingX;
			this.spacingY = spacingY;
		}
	}

	// ---------------------------------------------------------------- strings and screen

	public static String getString(int resId, Object... formatArgs) {
		Context context = IPCApplication.getInstance();
		if (formatArgs.length == 0) {
			return context.getString(resId);
		}
		return context.getString(resId, formatArgs);
	}

	public static int dip2Px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	public static int sWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int sHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Space around a camera card in the home gallery: neighbours show at the sides. */
	public static Spacing getCameraGallerySpacing(Context context) {
		return new Spacing(dip2Px(context, 40), dip2Px(context, 200));
	}

	/** Space around the card when the list holds a single camera. */
	public static Spacing getCameraOneGallerySpacing(Context context) {
		return new Spacing(dip2Px(context, 20), dip2Px(context, 200));
	}

	/** True when the navigation keys take part of the screen (real height exceeds usable height). */
	public static boolean isHasVirtualBar(Activity activity) {
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics usable = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
		return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
	}

	public static void fadeIn(View view, int duration) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	public static void fadeOut(View view, int duration) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	/** Seconds as "mm:ss", or "HH:mm:ss" from one hour on. */
	public static String formatTime(int seconds) {
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	public static boolean isChinese() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/** Id of a message to a camera: a random UUID without dashes. */
	public static String getMsgId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---------------------------------------------------------------- app and process

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.w(TAG, "getVersionCode fail.", e);
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.w(TAG, "getVersionName fail.", e);
			return "";
		}
	}

	public static int getSystemVersionInINT() {
		return Build.VERSION.SDK_INT;
	}

	/** Name of the process this code runs in, or null when the system does not list it. */
	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		for (android.app.ActivityManager.RunningAppProcessInfo info : getRunningProcesses(context)) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	/** Names of the running processes the system reports to this app (its own ones). */
	public static ArrayList<String> getCurrentProcessNames(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		for (android.app.ActivityManager.RunningAppProcessInfo info : getRunningProcesses(context)) {
			names.add(info.processName);
		}
		return names;
	}

	private static List<android.app.ActivityManager.RunningAppProcessInfo> getRunningProcesses(
			Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return Collections.emptyList();
		}
		return list;
	}

	/**
	 * Lets the heap grow further before collecting (target utilization 0.75), through the
	 * runtime's hidden VMRuntime; where the runtime refuses, the default stays and this is logged.
	 */
	public static void setAppAllocateMem(Context context) {
		try {
			Class<?> vmRuntime = Class.forName("dalvik.system.VMRuntime");
			Object runtime = vmRuntime.getMethod("getRuntime").invoke(null);
			vmRuntime.getMethod("setTargetHeapUtilization", float.class).invoke(runtime, 0.75f);
		} catch (Throwable e) {
			LogUtil.i(TAG, "setAppAllocateMem not available: " + e);
		}
	}

	public static boolean checkNetEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** First IPv4 address of an interface that is up and not loopback; the loopback address otherwise. */
	public static String getLocalIPAddr() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "getLocalIPAddr fail.", e);
		}
		return "127.0.0.1";
	}

	// ---------------------------------------------------------------- files

	/** Folder of snapshots taken in live view (HOME_DIR/picture). */
	public static File getLoaclPicturePath() {
		return dir(GlobalConstants.P2PConstatnt.PICTURE_LOCAL_PATH);
	}

	/** Folder of videos recorded in live view (HOME_DIR/video). */
	public static File getLoaclVideoPath() {
		return dir(GlobalConstants.P2PConstatnt.RECORD_LOCAL_PATH);
	}

	/** Folder of files downloaded from a camera (HOME_DIR/p2p/download). */
	public static File getDeviceVideoPath() {
		return dir(GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH);
	}

	/** Folder of alarm videos downloaded from push messages (HOME_DIR/push). */
	public static File getPushFilePath() {
		return dir(IPCApplication.HOME_DIR + File.separator + "push");
	}

	/** The signed-in user's avatar: HOME_DIR/profile/head/<account_id>.jpeg (folder created). */
	public static File getUserHead() {
		File headDir = dir(IPCApplication.HOME_DIR + File.separator + "profile" + File.separator + "head");
		return new File(headDir, MySharedPreference.getInstance().getStringValue("account_id") + ".jpeg");
	}

	/** The avatar decoded from getUserHead(), or null when there is none. */
	public static Bitmap getBitmapHead() {
		File head = getUserHead();
		if (!head.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(head.getAbsolutePath());
	}

	private static File dir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Copies source to target (replacing it); false when source is missing or a write fails. */
	public static Boolean copyFile(String sourcePath, String targetPath) {
		File source = new File(sourcePath);
		if (!source.isFile()) {
			return false;
		}
		File target = new File(targetPath);
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, "copyFile fail: " + sourcePath + " -> " + targetPath, e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** Free bytes on the storage that holds HOME_DIR. */
	public static long getSDAvailableSize() {
		File home = new File(IPCApplication.HOME_DIR);
		while (!home.exists() && home.getParentFile() != null) {
			home = home.getParentFile();
		}
		return home.getUsableSpace();
	}

	/**
	 * Marks whether a camera is playing in the :play process: one byte (0 or 1) in the file
	 * RECORD_ISPLAY_CAMERA_TAG, which the main process reads with setIsplayCamera().
	 */
	public static void setIsplayCamera(int tag) {
		File file = new File(GlobalConstants.P2PConstatnt.RECORD_ISPLAY_CAMERA_TAG);
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(tag);
		} catch (IOException e) {
			LogUtil.e(TAG, "setIsplayCamera fail.", e);
		} finally {
			close(out);
		}
	}

	/** The flag written by setIsplayCamera(int); 0 when it was never written. */
	public static int setIsplayCamera() {
		InputStream in = null;
		try {
			in = new FileInputStream(GlobalConstants.P2PConstatnt.RECORD_ISPLAY_CAMERA_TAG);
			int value = in.read();
			return value < 0 ? 0 : value;
		} catch (IOException e) {
			return 0;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LogUtil.w(TAG, "close fail.", e);
			}
		}
	}

	// ---------------------------------------------------------------- audio

	/**
	 * Bytes of one audio frame for pref "audio_codec_type". The talk senders copy a fixed 339
	 * (PCM, 0) or 99 (G726, 1) bytes out of a buffer of this size, so those are the least sizes;
	 * AAC (2, the default) needs room for one ADTS frame.
	 */
	public static int getAudioFrameLen() {
		switch (MySharedPreference.getInstance().getIntValue("audio_codec_type", 2)) {
			case 0:
				return 340;
			case 1:
				return 99;
			default:
				return 1024;
		}
	}

	/** Size of a received audio datagram: header plus one frame. */
	public static int getAudioPacketLen() {
		return AUDIO_HEADER_LEN + getAudioFrameLen();
	}

	/** Big-endian int of the first four bytes (the audio offset in a camera packet header). */
	public static int byteArray2Int(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	// ---------------------------------------------------------------- device checks

	public static boolean isMeizu() {
		return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** Xiaomi Redmi 1S (WCDMA), model "HM 1SW". */
	public static boolean isHM1SW() {
		return "HM 1SW".equalsIgnoreCase(Build.MODEL);
	}

	/** Devices whose CPU cannot decode the stream in software, so MediaCodec is always used. */
	public static boolean isEnforceHwDev() {
		return isHM1SW();
	}

	/** Devices the system reports as low on RAM. */
	public static boolean isLowMemoryDev() {
		android.app.ActivityManager am = (android.app.ActivityManager) IPCApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && am.isLowRamDevice();
	}

	/**
	 * Decoders before Android 4.4 (no adaptive playback) must be rebuilt with new SPS/PPS when
	 * the resolution changes.
	 */
	public static boolean isNeedConfigCSD() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}
}
