package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WifiPasswordTest extends AddCameraHost {

	private static final String DEV = "5566778899aabbccddeeff0011223344";

	@Test
	public void aProtectedWifiNeedsAPasswordOfFiveAndAnOpenOneNone() throws Exception {
		Activity home = setUp(DEV, "Gate", null, false, "13800000019", HOME_SSID, "Cafe|[ESS]");
		MySharedPreference.getInstance().setIntValue("WAY_BIND", 4);
		Activity page = tapAdd(home);
		scan(page, label(DEV));
		EditText pwd = (EditText) page.findViewById(R.id.etPwd);

		page.findViewById(R.id.btnConnect).performClick();
		assertEquals(page.getString(R.string.input_password_frist), ShadowToast.getTextOfLatestToast());
		pwd.setText("abcd");
		page.findViewById(R.id.btnConnect).performClick();
		assertEquals(page.getString(R.string.pwd_length_not_enough), ShadowToast.getTextOfLatestToast());
		AppHost.idle(1000);
		assertNull(lan.ssid);

		onWifi("Cafe", HOME_SSID, "Cafe|[ESS]");
		page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle(0);
		assertEquals("", pwd.getText().toString());
		page.findViewById(R.id.btnConnect).performClick();
		AppHost.until(page::isFinishing, 20000, "the camera on the open Wi-Fi");
		assertEquals("Cafe", lan.ssid);
		assertNull(lan.pwd);
	}
}
