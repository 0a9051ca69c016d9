package com.meldelin.app.ivycamera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.creative.library.util.LogUtil;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network state and Wi-Fi control for the app: connectivity checks, this phone's MAC, the current
 * SSID, scan results and their security, and joining a network (the camera's AP and back).
 */
public class WifiUtils {

	private static final String TAG = "WifiUtils";

	/** What WifiInfo reports when the MAC is hidden from apps (Android 6+). */
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
	}

	// Authentication modes of the MediaTek smart-connection SDK.
	private static final byte AUTH_MODE_OPEN = 0;
	private static final byte AUTH_MODE_WPA = 3;
	private static final byte AUTH_MODE_WPAPSK = 4;
	private static final byte AUTH_MODE_WPA2 = 6;
	private static final byte AUTH_MODE_WPA2PSK = 7;
	private static final byte AUTH_MODE_WPA1WPA2 = 8;
	private static final byte AUTH_MODE_WPA1PSKWPA2PSK = 9;

	private static WifiUtils instance;

	private final Context mContext;
	private final WifiManager mWifiManager;
	private final ConnectivityManager mConnectivityManager;

	private WifiUtils(Context context) {
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized WifiUtils getInstance() {
		if (instance == null) {
			instance = new WifiUtils(IPCApplication.getInstance());
		}
		return instance;
	}

	public WifiManager getWifi() {
		return mWifiManager;
	}

	// ---------------------------------------------------------------- connectivity

	public boolean isNetworkConnected() {
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	public boolean isMobileConnected() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	private boolean isConnected(int type) {
		NetworkInfo info = mConnectivityManager.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	// ---------------------------------------------------------------- this phone

	/**
	 * The Wi-Fi MAC as "aa:bb:cc:dd:ee:ff". Where the system hides it, the address of the
	 * wlan0 interface is used; "" when neither is known.
	 */
	public String getMacInString() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		if (mac == null || HIDDEN_MAC.equals(mac)) {
			mac = getInterfaceMac("wlan0");
		}
		return mac == null ? "" : mac.toLowerCase();
	}

	/** getMacInString() as 6 bytes (all zero when unknown). */
	public byte[] getMacInByteArray() {
		byte[] bytes = new byte[6];
		String[] parts = getMacInString().split(":");
		for (int i = 0; i < parts.length && i < bytes.length; i++) {
			if (parts[i].length() > 0) {
				bytes[i] = (byte) Integer.parseInt(parts[i], 16);
			}
		}
		return bytes;
	}

	private static String getInterfaceMac(String name) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!name.equalsIgnoreCase(ni.getName())) {
					continue;
				}
				byte[] addr = ni.getHardwareAddress();
				if (addr == null) {
					return null;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : addr) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02x", b & 0xFF));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			LogUtil.w(TAG, "getInterfaceMac fail.", e);
		}
		return null;
	}

	/** SSID of the connected Wi-Fi without quotes, or null when there is none. */
	public String getCurrentSSID(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return null;
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	// ---------------------------------------------------------------- scanning

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** The latest scan results; empty, never null. */
	public List<ScanResult> getScanResult() {
		List<ScanResult> results = mWifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : results;
	}

	public WifiCipherType getSecurity(ScanResult result) {
		String cap = result.capabilities == null ? "" : result.capabilities;
		if (cap.contains("WEP")) {
			return WifiCipherType.WIFICIPHER_WEP;
		}
		if (cap.contains("WPA") || cap.contains("PSK") || cap.contains("EAP") || cap.contains("SAE")) {
			return WifiCipherType.WIFICIPHER_WPA;
		}
		return WifiCipherType.WIFICIPHER_NOPASS;
	}

	/** Security of the scanned network with this SSID; WPA when it is not in the scan results. */
	public WifiCipherType getSecurity(String ssid) {
		for (ScanResult result : getScanResult()) {
			if (result.SSID != null && result.SSID.equals(ssid)) {
				return getSecurity(result);
			}
		}
		return WifiCipherType.WIFICIPHER_WPA;
	}

	/** The smart-connection auth mode of the scanned network with this SSID (open when not found). */
	public byte getAutoMode(Context context, String ssid) {
		for (ScanResult result : getScanResult()) {
			if (result.SSID == null || !result.SSID.equals(ssid)) {
				continue;
			}
			String cap = result.capabilities == null ? "" : result.capabilities;
			boolean wpaPsk = cap.contains("WPA-PSK");
			boolean wpa2Psk = cap.contains("WPA2-PSK");
			boolean wpa = cap.contains("WPA-EAP");
			boolean wpa2 = cap.contains("WPA2-EAP");
			if (cap.contains("WEP")) {
				return AUTH_MODE_OPEN;
			}
			if (wpaPsk && wpa2Psk) {
				return AUTH_MODE_WPA1PSKWPA2PSK;
			} else if (wpa2Psk) {
				return AUTH_MODE_WPA2PSK;
			} else if (wpaPsk) {
				return AUTH_MODE_WPAPSK;
			}
			if (wpa && wpa2) {
				return AUTH_MODE_WPA1WPA2;
			} else if (wpa2) {
				return AUTH_MODE_WPA2;
			} else if (wpa) {
				return AUTH_MODE_WPA;
			}
			return AUTH_MODE_OPEN;
		}
		return AUTH_MODE_OPEN;
	}

	// ---------------------------------------------------------------- joining a network

	/** The saved network with this SSID, or null. */
	public WifiConfiguration isExsits(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null) {
			return null;
		}
		String quoted = "\"" + ssid + "\"";
		for (WifiConfiguration config : configs) {
			if (quoted.equals(config.SSID)) {
				return config;
			}
		}
		return null;
	}

	/** A configuration for ssid/password; a saved network of the same SSID is removed first. */
	public WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";

		WifiConfiguration old = isExsits(ssid);
		if (old != null) {
			mWifiManager.removeNetwork(old.networkId);
		}

		switch (type) {
			case WIFICIPHER_NOPASS:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case WIFICIPHER_WEP:
				config.wepKeys[0] = "\"" + password + "\"";
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.wepTxKeyIndex = 0;
				break;
			case WIFICIPHER_WPA:
				config.preSharedKey = "\"" + password + "\"";
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				config.status = WifiConfiguration.Status.ENABLED;
				break;
			default:
				return null;
		}
		return config;
	}

	/** Saves the configuration and connects to it; false when the system refuses either step. */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		if (netId == -1) {
			return false;
		}
		return mWifiManager.enableNetwork(netId, true);
	}
}
