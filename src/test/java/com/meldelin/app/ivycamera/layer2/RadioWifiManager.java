package com.meldelin.app.ivycamera.layer2;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import static org.robolectric.Shadows.shadowOf;

/** The phone's Wi-Fi radio for the soft-AP test: enabling a saved network joins it at once. */
@Implements(WifiManager.class)
public class RadioWifiManager extends ShadowWifiManager {

	@Implementation
	@Override
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		boolean ok = super.enableNetwork(netId, attemptConnect);
		WifiConfiguration c = getWifiConfiguration(netId);
		if (ok && c != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(c.SSID.replace("\"", ""));
			setConnectionInfo(info);
		}
		return ok;
	}
}
