package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;

import org.junit.Test;

public class SmartLinkPageTest extends AddCameraHost {

	private static final String DEV = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";

	@Test
	public void smartLinkPageGivesTheCameraTheWifiAndBindsIt() throws Exception {
		Activity home = setUp(DEV, "Porch", null, false, "13800000013", HOME_SSID);
		MySharedPreference.getInstance().setIntValue("WAY_BIND", 4);

		Activity page = tapAdd(home);
		assertEquals(AddDeviceBySmartLinkPage.class, AppHost.page(page).getClass());
		scan(page, label(DEV));
		((EditText) page.findViewById(R.id.etPwd)).setText("secret12");
		page.findViewById(R.id.btnConnect).performClick();

		AppHost.until(page::isFinishing, 20000, "the bind");
		assertEquals(100, shadowOf(page).getResultCode());
		assertEquals(HOME_SSID, lan.ssid);
		assertEquals("secret12", lan.pwd);
		assertEquals(TestApp.cloud().state.devices.cameras.get(DEV).owner, loggedInAccount());
	}
}
