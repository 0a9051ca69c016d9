package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = RadioWifiManager.class)
public class SoftApPageTest extends AddCameraHost {

	private static final String DEV = "33445566778899aabbccddeeff001122";

	@Test
	public void softApPageGivesTheCameraTheWifiThroughItsAccessPointAndBindsIt() throws Exception {
		Activity home = setUp(DEV, "Shed", null, false, "13800000016", HOME_SSID, DEV);
		saved(HOME_SSID);
		// The other bind ways and the debug gesture are switched on by the online configuration.
		MobclickAgent.publishConfigParams(new JSONObject("{\"config_open_other_bind_way\":true,\"config_enable_open_debug\":true}"));

		Activity step1 = tapAdd(home);
		scan(step1, label(DEV));
		View other = step1.findViewById(R.id.tv_other_bind_way);
		for (int i = 0; i < 8; i++) {
			other.performClick();
		}
		Activity page = AppHost.follow(step1);
		assertEquals(AddDeviceByMDNSPage2.class, AppHost.page(page).getClass());
		scan(page, label(DEV));
		((EditText) page.findViewById(R.id.etPwd)).setText("secret12");
		page.findViewById(R.id.btnConnect).performClick();

		AppHost.until(page::isFinishing, 30000, "the bind");
		assertEquals(HOME_SSID, lan.ssid);
		assertEquals("secret12", lan.pwd);
		assertEquals(HOME_SSID, wifi().getConnectionInfo().getSSID().replace("\"", ""));
		assertEquals(TestApp.cloud().state.devices.cameras.get(DEV).owner, loggedInAccount());
	}
}
