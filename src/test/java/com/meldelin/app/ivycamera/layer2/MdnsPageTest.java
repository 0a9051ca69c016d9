package com.meldelin.app.ivycamera.layer2;

import static com.meldelin.app.ivycamera.layer2.AddCameraHost.HOME_SSID;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.await;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.label;
import static org.junit.Assert.assertEquals;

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
public class MdnsPageTest {

	private static final String DEV = "1122334455667788990011223344aabb";

	private CameraLan lan;

	@After
	public void stopCamera() {
		if (lan != null) {
			lan.stop();
		}
	}

	@Test
	public void mdnsPageBindsTheCameraItFindsOnTheLan() throws Exception {
		DeviceApi.addCamera(TestApp.cloud(), null, DEV, "Hall", true);
		lan = CameraLan.start(TestApp.cloud(), DEV);
		Activity home = AddCameraHost.home("13800000014");
		AddCameraHost.onWifi(HOME_SSID, HOME_SSID);
		MySharedPreference.getInstance().setIntValue("WAY_BIND", 1);

		Activity page = AddCameraHost.tapAdd(home);
		assertEquals(AddDeviceByMDNSPage.class, AppHost.page(page).getClass());
		AddCameraHost.scan(page, label(DEV));
		((EditText) page.findViewById(R.id.etPwd)).setText("secret12");
		page.findViewById(R.id.btnConnect).performClick();

		await("the bind", 20000, page::isFinishing);
		assertEquals(TestApp.cloud().state.devices.cameras.get(DEV).owner,
				TestApp.cloud().state.tokens.get(MySharedPreference.getInstance().getStringValue("user_login_token")));
	}
}
