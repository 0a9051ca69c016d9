package com.meldelin.app.ivycamera.layer2;

import static com.meldelin.app.ivycamera.layer2.AddCameraHost.HOME_SSID;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartLinkStep2Test {

	/** A no-code id the cloud does not know, so it gives no bind way. */
	private static final String DEV = "8e97835555f64805ba71a0ee356fd66b";

	@Test
	public void step2AsksForWifiAndStopsWhileTheBindWayIsUnknown() {
		Activity home = AddCameraHost.home("13800000018");
		AddCameraHost.onWifi(null, HOME_SSID);
		Activity step1 = AddCameraHost.tapAdd(home);
		AddCameraHost.scan(step1, label(DEV));
		AppHost.runStartedServices();
		AppHost.until(() -> MySharedPreference.getInstance().contains("flag_bind_way" + DEV), "the bind-way request");
		AppHost.idle(1000);
		step1.findViewById(R.id.tv_next).performClick();
		Activity step2 = AppHost.follow(step1);

		Dialog before = ShadowDialog.getLatestDialog();
		step2.findViewById(R.id.tv_next).performClick();
		assertEquals(step2.getString(R.string.wifi_not_connect), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());

		AddCameraHost.onWifi(HOME_SSID, HOME_SSID);
		step2.findViewById(R.id.tv_next).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotSame(before, dialog);
		assertTrue(dialog.isShowing());
		assertEquals(0, MySharedPreference.getInstance().getIntValue("flag_bind_way" + DEV));
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(step2.isFinishing());
	}
}
