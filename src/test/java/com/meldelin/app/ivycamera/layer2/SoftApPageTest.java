package com.meldelin.app.ivycamera.layer2;

import static com.meldelin.app.ivycamera.layer2.AddCameraHost.HOME_SSID;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.await;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.label;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CameraLan;
import standin.DeviceApi;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadioWifiManager.class)
public class SoftApPageTest {

	private static final String DEV = "33445566778899aabbccddeeff001122";

	private CameraLan lan;

	@After
	public void stopCamera() {
		if (lan != null) {
			lan.stop();
		}
	}

	@Test
	public void softApPageGivesTheCameraTheWifiThroughItsAccessPointAndBindsIt() throws Exception {
		DeviceApi.addCamera(TestApp.cloud(), null, DEV, "Shed", true);
		lan = CameraLan.start(TestApp.cloud(), DEV, CameraLan.DEFAULT_PORT, false);
		Activity home = AddCameraHost.home("13800000016");
		AddCameraHost.saved(HOME_SSID);
		AddCameraHost.onWifi(HOME_SSID, HOME_SSID, DEV);
		// The other bind ways and the debug gesture are switched on by the online configuration.
		MobclickAgent.publishConfigParams(new JSONObject("{\"config_open_other_bind_way\":true,\"config_enable_open_debug\":true}"));

		Activity step1 = AddCameraHost.tapAdd(home);
		AddCameraHost.scan(step1, label(DEV));
		View other = step1.findViewById(R.id.tv_other_bind_way);
		for (int i = 0; i < 8; i++) {
			other.performClick();
		}
		Activity page = AppHost.follow(step1);
		assertEquals(AddDeviceByMDNSPage2.class, AppHost.page(page).getClass());
		AddCameraHost.scan(page, label(DEV));
		((EditText) page.findViewById(R.id.etPwd)).setText("secret12");
		page.findViewById(R.id.btnConnect).performClick();

		await("the bind", 30000, page::isFinishing);
		assertEquals(HOME_SSID, lan.ssid);
		assertEquals("secret12", lan.pwd);
		assertEquals(HOME_SSID, AddCameraHost.wifi().getConnectionInfo().getSSID().replace("\"", ""));
		assertEquals(TestApp.cloud().state.devices.cameras.get(DEV).owner,
				TestApp.cloud().state.tokens.get(MySharedPreference.getInstance().getStringValue("user_login_token")));
	}
}
