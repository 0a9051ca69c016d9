package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.TestApp;
import com.meldelin.creative.library.zxing.CaptureActivity;
import com.meldelin.creative.library.zxing.util.QRCodeUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.AccountApi;
import standin.CameraLan;
import standin.DeviceApi;

/**
 * The user's and the phone's part in the add-camera tests: signed in, on Wi-Fi, scanning labels; a
 * test that extends it has a camera's LAN side near the phone, stopped after the test.
 */
@RunWith(RobolectricTestRunner.class)
abstract class AddCameraHost {

	static final String HOME_SSID = "HomeAP";

	/** The camera's LAN side (CameraLan) in the running test. */
	CameraLan lan;

	@After
	public void stopCamera() {
		if (lan != null) {
			lan.stop();
		}
	}

	/**
	 * A camera of the owner (null: none) in setup mode (onLan: already on the LAN) near the phone,
	 * and the user signed in with the phone on the home Wi-Fi, these networks in reach; returns the camera list.
	 */
	Activity setUp(String devId, String alias, String owner, boolean onLan, String mobile, String... inReach) throws IOException {
		DeviceApi.addCamera(TestApp.cloud(), owner, devId, alias, true);
		lan = CameraLan.start(TestApp.cloud(), devId, CameraLan.DEFAULT_PORT, onLan);
		Activity home = home(mobile);
		onWifi(HOME_SSID, inReach);
		return home;
	}

	/** Signs a phone account in (the settings a login leaves) and opens the app. */
	static Activity home(String mobile) {
		AppHost.signIn(AccountApi.addAccount(TestApp.cloud(), mobile, null, null, "h"));
		return AppHost.launch();
	}

	static WifiManager wifi() {
		return (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
	}

	/** The phone on the Wi-Fi ssid (null: none), with these networks in reach ("name" or "name|capabilities"). */
	static void onWifi(String ssid, String... inReach) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(wifi()).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = ShadowNetworkInfo.newInstance(ssid != null ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, ssid != null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		shadowOf(cm).setActiveNetworkInfo(net);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String n : inReach) {
			ScanResult r = new ScanResult();
			r.SSID = n.split("\\|")[0];
			r.capabilities = n.contains("|") ? n.split("\\|")[1] : "[WPA2-PSK-CCMP][ESS]";
			results.add(r);
		}
		shadowOf(wifi()).setScanResults(results);
	}

	/** A saved network of the phone, as the home Wi-Fi is. */
	static void saved(String ssid) {
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		wifi().addNetwork(c);
	}

	/** Taps the add button of the camera list and follows to the page it opens. */
	static Activity tapAdd(Activity home) {
		shown(home.getWindow().getDecorView(), com.meldelin.app.ivycamera.R.id.btn_common_right).performClick();
		return AppHost.follow(home);
	}

	/** The scanner the page opened reads a label with this text; its result goes back to the page. */
	static void scan(Activity page, String label) {
		CaptureActivity.setPicture(QRCodeUtils.createImage(label, 300, 300, null));
		Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		shadowOf(page).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		shadowOf(page).getNextStartedActivityForResult();
		AppHost.idle(0);
	}

	/** The shown view with this id. */
	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * A camera in setup mode on the home Wi-Fi is scanned, given the Wi-Fi password and bound through
	 * the add page that bind way opens; the camera must get the Wi-Fi password and be bound to the
	 * account signed in. Returns the page's class.
	 */
	Class<?> bindThroughAddPage(String devId, String alias, String mobile, int bindWay) throws Exception {
		Activity home = setUp(devId, alias, null, false, mobile, HOME_SSID);
		MySharedPreference.getInstance().setIntValue("WAY_BIND", bindWay);
		Activity page = tapAdd(home);
		scan(page, label(devId));
		((android.widget.EditText) page.findViewById(com.meldelin.app.ivycamera.R.id.etPwd)).setText("secret12");
		page.findViewById(com.meldelin.app.ivycamera.R.id.btnConnect).performClick();
		AppHost.until(page::isFinishing, 20000, "the bind");
		assertEquals("secret12", lan.pwd);
		assertEquals(loggedInAccount(), TestApp.cloud().state.devices.cameras.get(devId).owner);
		return AppHost.page(page).getClass();
	}

	/** The account the app is logged in with. */
	static String loggedInAccount() {
		return TestApp.cloud().state.tokens.get(MySharedPreference.getInstance().getStringValue("user_login_token"));
	}

	static String label(String devId) {
		return "devid:" + devId + ",type:00010002";
	}
}
