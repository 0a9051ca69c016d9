package com.meldelin.app.ivycamera.layer2;

import static com.meldelin.app.ivycamera.layer2.AddCameraHost.HOME_SSID;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.await;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CameraLan;
import standin.DeviceApi;

@RunWith(RobolectricTestRunner.class)
public class WifiPasswordTest {

	private static final String DEV = "5566778899aabbccddeeff0011223344";

	private CameraLan lan;

	@After
	public void stopCamera() {
		if (lan != null) {
			lan.stop();
		}
	}

	@Test
	public void aProtectedWifiNeedsAPasswordOfFiveAndAnOpenOneNone() throws Exception {
		DeviceApi.addCamera(TestApp.cloud(), null, DEV, "Gate", true);
		lan = CameraLan.start(TestApp.cloud(), DEV, CameraLan.DEFAULT_PORT, false);
		Activity home = AddCameraHost.home("13800000019");
		AddCameraHost.onWifi(HOME_SSID, HOME_SSID, "Cafe|[ESS]");
		MySharedPreference.getInstance().setIntValue("WAY_BIND", 4);
		Activity page = AddCameraHost.tapAdd(home);
		AddCameraHost.scan(page, label(DEV));
		EditText pwd = (EditText) page.findViewById(R.id.etPwd);

		page.findViewById(R.id.btnConnect).performClick();
		assertEquals(page.getString(R.string.input_password_frist), ShadowToast.getTextOfLatestToast());
		pwd.setText("abcd");
		page.findViewById(R.id.btnConnect).performClick();
		assertEquals(page.getString(R.string.pwd_length_not_enough), ShadowToast.getTextOfLatestToast());
		AppHost.idle(1000);
		assertNull(lan.ssid);

		AddCameraHost.onWifi("Cafe", HOME_SSID, "Cafe|[ESS]");
		page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle(0);
		assertEquals("", pwd.getText().toString());
		page.findViewById(R.id.btnConnect).performClick();
		await("the camera on the open Wi-Fi", 20000, page::isFinishing);
		assertEquals("Cafe", lan.ssid);
		assertNull(lan.pwd);
	}
}
