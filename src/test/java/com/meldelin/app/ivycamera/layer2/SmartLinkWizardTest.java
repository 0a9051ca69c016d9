package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;

import org.junit.Test;

public class SmartLinkWizardTest extends AddCameraHost {

	/** An id of the no-code list: the cloud tells its bind way. */
	private static final String DEV = "f98e1d073a324c3c9daf89b3adf4e1d4";

	@Test
	public void wizardGivesTheCameraTheWifiAndBindsIt() throws Exception {
		Activity home = setUp(DEV, "Garden", null, false, "13800000011", HOME_SSID);
		TestApp.cloud().state.devices.cameras.get(DEV).bindWay = 1;

		Activity step1 = tapAdd(home);
		assertEquals(SmartLinkStep1Page.class, AppHost.page(step1).getClass());
		scan(step1, label(DEV));
		AppHost.runStartedServices();
		AppHost.until(() -> MySharedPreference.getInstance().getIntValue("flag_bind_way" + DEV) == 1, "the bind way");

		step1.findViewById(R.id.tv_next).performClick();
		Activity step2 = AppHost.follow(step1);
		assertEquals(SmartLinkStep2Page.class, AppHost.page(step2).getClass());
		((EditText) step2.findViewById(R.id.et_pwd)).setText("secret12");
		step2.findViewById(R.id.tv_next).performClick();
		Activity step3 = AppHost.follow(step2);
		assertEquals(SmartLinkStep3Page.class, AppHost.page(step3).getClass());
		AppHost.until(() -> step3.isFinishing(), 20000, "the bind");
		assertEquals(HOME_SSID, lan.ssid);
		assertEquals("secret12", lan.pwd);

		Activity success = AppHost.follow(step3);
		assertEquals(SmartLinkSuccessPage.class, AppHost.page(success).getClass());
		success.findViewById(R.id.btn_next).performClick();
		Activity list = AppHost.follow(success);
		AppHost.until(() -> AppHost.texts(list.getWindow().getDecorView()).contains("Garden"), "the camera in the list");
	}
}
