package com.meldelin.app.ivycamera.layer2;

import static com.meldelin.app.ivycamera.layer2.AddCameraHost.HOME_SSID;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.await;
import static com.meldelin.app.ivycamera.layer2.AddCameraHost.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountApi;
import standin.CameraLan;
import standin.CloudState;
import standin.DeviceApi;

@RunWith(RobolectricTestRunner.class)
public class SmartLinkBoundElsewhereTest {

	/** Not in the no-code list: the wizard uses the coded sender without asking the cloud. */
	private static final String DEV = "00112233445566778899aabbccddeeff";

	private CameraLan lan;

	@After
	public void stopCamera() {
		if (lan != null) {
			lan.stop();
		}
	}

	@Test
	public void aCameraOfAnotherAccountIsNotAddedAndTheWizardSaysSo() throws Exception {
		CloudState.Account other = AccountApi.addAccount(TestApp.cloud(), "13900000022", null, null, "h");
		DeviceApi.addCamera(TestApp.cloud(), other.id, DEV, "Neighbour", true);
		lan = CameraLan.start(TestApp.cloud(), DEV, CameraLan.DEFAULT_PORT, false);
		Activity home = AddCameraHost.home("13800000012");
		AddCameraHost.onWifi(HOME_SSID, HOME_SSID);

		Activity step1 = AddCameraHost.tapAdd(home);
		AddCameraHost.scan(step1, label(DEV));
		AppHost.runStartedServices();
		await("the bind way", 10000, () -> MySharedPreference.getInstance().getIntValue("flag_bind_way" + DEV) == 2);
		step1.findViewById(R.id.tv_next).performClick();
		Activity step2 = AppHost.follow(step1);
		((EditText) step2.findViewById(R.id.et_pwd)).setText("secret12");
		step2.findViewById(R.id.tv_next).performClick();
		Activity step3 = AppHost.follow(step2);

		await("the refusal", 20000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(step3.getString(R.string.connection_timeout_try_again),
				((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		assertEquals(HOME_SSID, lan.ssid);
		assertEquals(other.id, TestApp.cloud().state.devices.cameras.get(DEV).owner);
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(step3.isFinishing());
	}
}
