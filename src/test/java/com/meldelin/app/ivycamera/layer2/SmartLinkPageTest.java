package com.meldelin.app.ivycamera.layer2;

import static com.meldelin.app.ivycamera.layer2.AddCameraHost.HOME_SSID;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.await;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.label;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraLan;
import standin.DeviceApi;

@RunWith(RobolectricTestRunner.class)
public class SmartLinkPageTest {

	private static final String DEV = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";

	private CameraLan lan;

	@After
	public void stopCamera() {
		if (lan != null) {
			lan.stop();
		}
	}

	@Test
	public void smartLinkPageGivesTheCameraTheWifiAndBindsIt() throws Exception {
		DeviceApi.addCamera(TestApp.cloud(), null, DEV, "Porch", true);
		lan = CameraLan.start(TestApp.cloud(), DEV, CameraLan.DEFAULT_PORT, false);
		Activity home = AddCameraHost.home("13800000013");
		AddCameraHost.onWifi(HOME_SSID, HOME_SSID);
		MySharedPreference.getInstance().setIntValue("WAY_BIND", 4);

		Activity page = AddCameraHost.tapAdd(home);
		assertEquals(AddDeviceBySmartLinkPage.class, AppHost.page(page).getClass());
		AddCameraHost.scan(page, label(DEV));
		((EditText) page.findViewById(R.id.etPwd)).setText("secret12");
		page.findViewById(R.id.btnConnect).performClick();

		await("the bind", 20000, page::isFinishing);
		assertEquals(100, shadowOf(page).getResultCode());
		assertEquals(HOME_SSID, lan.ssid);
		assertEquals("secret12", lan.pwd);
		assertEquals(TestApp.cloud().state.devices.cameras.get(DEV).owner,
				TestApp.cloud().state.tokens.get(MySharedPreference.getInstance().getStringValue("user_login_token")));
	}
}
