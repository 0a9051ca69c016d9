package com.meldelin.app.ivycamera.storage;

import android.content.Context;
import android.content.res.Resources;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.AccountInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * App-wide values: the signed-in account (built from MySharedPreference), messages for the
 * cloud's and Volley's error codes, the screen size, the camera's TCP port, debug/analytics ids
 * and the local folders under IPCApplication.HOME_DIR.
 */
public class GlobalConstants {

	private static AccountInfo accountInfo;

	/** Rebuilds the account from the stored preferences (called at app start). */
	public static synchronized void loadAccountInfo(Context context) {
		MySharedPreference pref = MySharedPreference.getInstance();
		AccountInfo info = new AccountInfo();
		info.setClientID(pref.getStringValue("account_id"));
		info.setUserName(pref.getStringValue("user_name2"));
		info.setPhoneNumber(pref.getStringValue("phone"));
		info.setEmailAddress(pref.getStringValue("email"));
		info.setNickname(pref.getStringValue("nickname"));
		info.setHeadUrl(pref.getStringValue("head"));
		info.setLoginWay(pref.getIntValue("login_way"));
		// SetSexPage stores female as 0 and male as -1.
		if (pref.contains("gender")) {
			info.setSex(context.getString(pref.getIntValue("gender") == 0 ? R.string.female : R.string.male));
		}
		accountInfo = info;
	}

	public static synchronized AccountInfo getAccountInfo() {
		if (accountInfo == null) {
			loadAccountInfo(IPCApplication.getInstance());
		}
		return accountInfo;
	}

	public static class ReturnCode {

		private static final Map<String, Integer> MESSAGES = new HashMap<String, Integer>();

		static {
			// Volley failures, as BaseManager.parseError numbers them (lib.common uses 2001009x).
			putNetworkCodes("4001009");
			putNetworkCodes("2001009");
			// The cloud: the login token is no longer valid.
			MESSAGES.put("10020006", R.string.error_code_user_login_timeout);
		}

		private static void putNetworkCodes(String prefix) {
			MESSAGES.put(prefix + "2", R.string.volley_return_code_connection_server_error);
			MESSAGES.put(prefix + "3", R.string.volley_return_code_auth_fail_error);
			MESSAGES.put(prefix + "4", R.string.volley_return_code_parse_error);
			MESSAGES.put(prefix + "5", R.string.volley_return_code_server_error);
			MESSAGES.put(prefix + "6", R.string.volley_return_code_timeout);
			MESSAGES.put(prefix + "7", R.string.volley_return_code_network_error);
			MESSAGES.put(prefix + "8", R.string.volley_return_code_no_connection);
			MESSAGES.put(prefix + "9", R.string.request_failed_retry);
		}

		/** The message for a result code, or null for a code with no message of its own. */
		public static String getMessageByReturnCode(String code) {
			Integer resId = MESSAGES.get(code);
			if (resId == null) {
				return null;
			}
			return IPCApplication.getInstance().getString(resId);
		}
	}

	public static class WindowConstant {
		public static final int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
		public static final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static class DeviceConstant {
		/** Port of the camera's TCP/UDP service; DebugConfigPage may change it. */
		public static int DEVICE_SERVER_TCP_PORT = 3301;
	}

	public static class DebugConstant {
		public static final String ACTION_DEBUG_MODE_CHANGE = "com.meldelin.app.ivycamera.action.DEBUG_MODE_CHANGE";
		public static final String ANALYTICS_UMENG_APP_ID = "<umeng-app-key>";
		public static final String ANALYTICS_FLURRY_APP_ID = "<flurry-app-key>";
	}

	public static class P2PConstatnt {
		private static final String HOME = IPCApplication.HOME_DIR + File.separator;

		/** Snapshots taken by the user. */
		public static final String PICTURE_LOCAL_PATH = HOME + "picture";
		/** Videos recorded by the user. */
		public static final String RECORD_LOCAL_PATH = HOME + "video";
		/** Last frame of each camera (<dev_id>.jpg, <dev_id>colour.jpg), shown as its cover. */
		public static final String AUTO_CAPTURE_LOCAL_PATH = HOME + "autocapture";
		/** Folder of the player's temporary frame. */
		public static final String RECORD_TEMPORARY_PICTURE = HOME + "temp";
		/** One-byte file: 1 while live view plays in the :play process. */
		public static final String RECORD_ISPLAY_CAMERA_TAG = HOME + "isplay_camera";
		/** Files downloaded from a camera; P2PFileTransportService moves finished ones here too. */
		public static final String P2P_LOCALE_DOWNLOAD_TMP_PATH = HOME + "p2p" + File.separator + "download";
		/** Thumbnails of files on a camera. */
		public static final String P2P_LOCALE_DOWNLOAD_THUMNAIL_PATH = HOME + "p2p" + File.separator + "thumbnail";
	}
}
