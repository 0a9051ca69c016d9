package com.meldelin.app.ivycamera.layer2;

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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountApi;
import standin.CloudState;

public class SmartLinkBoundElsewhereTest extends AddCameraHost {

	/** Not in the no-code list: the wizard uses the coded sender without asking the cloud. */
	private static final String DEV = "00112233445566778899aabbccddeeff";

	@Test
	public void aCameraOfAnotherAccountIsNotAddedAndTheWizardSaysSo() throws Exception {
		CloudState.Account other = AccountApi.addAccount(TestApp.cloud(), "13900000022", null, null, "h");
		Activity home = setUp(DEV, "Neighbour", other.id, false, "13800000012", HOME_SSID);

		Activity step1 = tapAdd(home);
		scan(step1, label(DEV));
		AppHost.runStartedServices();
		AppHost.until(() -> MySharedPreference.getInstance().getIntValue("flag_bind_way" + DEV) == 2, "the bind way");
		step1.findViewById(R.id.tv_next).performClick();
		Activity step2 = AppHost.follow(step1);
		((EditText) step2.findViewById(R.id.et_pwd)).setText("secret12");
		step2.findViewById(R.id.tv_next).performClick();
		Activity step3 = AppHost.follow(step2);

		AppHost.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000, "the refusal");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(step3.getString(R.string.connection_timeout_try_again),
				((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		assertEquals(HOME_SSID, lan.ssid);
		assertEquals(other.id, TestApp.cloud().state.devices.cameras.get(DEV).owner);
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(step3.isFinishing());
	}
}
