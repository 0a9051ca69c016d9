package com.meldelin.app.ivycamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;

import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.app.ivycamera.util.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.CameraLan;
import standin.CloudState;
import standin.DeviceApi;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class CameraListTest {

	private static final String PORCH = "cam0001devid0000000000000000001";
	private static final String GARAGE = "cam0002devid0000000000000000002";

	@Test
	public void cloudCamerasShowWithStateAndALanCameraShowsAsLocal() throws Exception {
		CloudState.Account a = AppHost.account("13800000011", null, null, "abc123");
		DeviceApi.addCamera(TestApp.cloud(), a.id, PORCH, "Porch", true);
		DeviceApi.addCamera(TestApp.cloud(), a.id, GARAGE, "Garage", false);
		Activity home = AppHost.login(AppHost.start(), "13800000011", "abc123");
		assertEquals(HomePage.class, AppHost.page(home).getClass());
		AppHost.idle(600); // the refresh HomePage posts after its first tab change
		Gallery gallery = (Gallery) home.findViewById(R.id.gally);
		AppHost.until(() -> gallery.getAdapter().getCount() == 2);
		assertEquals(List.of(List.of("Porch", home.getString(R.string.on_line)),
				List.of("Garage", home.getString(R.string.off_line))), rows(gallery));

		// Function config of each camera is stored; the timezone task updates the online camera.
		AppHost.until(() -> DaoFactory.createFunConfigDao().load(PORCH) != null
				&& DaoFactory.createFunConfigDao().load(GARAGE) != null);
		AppHost.runStartedServices();
		CloudState cloud = TestApp.cloud().state;
		AppHost.until(() -> cloud.devices.cameras.get(PORCH).timezone != null);
		assertEquals(null, cloud.devices.cameras.get(GARAGE).timezone);

		// On a Wi-Fi without the cloud, the Garage camera answers the LAN find and shows as local.
		MySharedPreference.getInstance().setStringValue("lan_broadcast_ip", "127.0.0.1");
		wifiConnected();
		CameraLan camera = CameraLan.start(TestApp.cloud(), GARAGE);
		int port = TestApp.cloud().port();
		try (ServerSocket s = new ServerSocket(0)) {
			MySharedPreference.getInstance().setIntValue("server_port", s.getLocalPort());
		}
		RequestAddress.getInstance().reloadServeconfig("define");
		try {
			home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			AppHost.until(() -> rows(gallery).get(1).contains(home.getString(R.string.lan)));
			assertEquals(List.of("Porch", home.getString(R.string.off_line)), rows(gallery).get(0));
			assertEquals("127.0.0.1", MySharedPreference.getInstance().getStringValue(GARAGE + "_ip"));
		} finally {
			MySharedPreference.getInstance().setIntValue("server_port", port);
			RequestAddress.getInstance().reloadServeconfig("define");
			camera.stop();
		}
	}

	@Test
	public void anEmptyListShowsTheNoDeviceView() {
		AppHost.account("13800000012", null, null, "abc123");
		Activity home = AppHost.login(AppHost.start(), "13800000012", "abc123");
		View noDevice = home.findViewById(R.id.layout_no_device);
		AppHost.until(() -> noDevice.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.deviceLayout).getVisibility());
	}

	/** Name and state texts of each camera in the gallery. */
	static List<List<String>> rows(Gallery gallery) {
		Adapter ad = gallery.getAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, gallery);
			List<String> row = new ArrayList<String>();
			row.add(((android.widget.TextView) v.findViewById(R.id.camera_name)).getText().toString());
			row.add(((android.widget.TextView) v.findViewById(R.id.camera_offline)).getText().toString());
			out.add(row);
		}
		return out;
	}

	/** The phone is on Wi-Fi (WifiUtils keeps the connectivity manager of the app that made it). */
	static void wifiConnected() throws ReflectiveOperationException {
		Field f = WifiUtils.class.getDeclaredField("mConnectivityManager");
		f.setAccessible(true);
		ConnectivityManager cm = (ConnectivityManager) f.get(WifiUtils.getInstance());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
