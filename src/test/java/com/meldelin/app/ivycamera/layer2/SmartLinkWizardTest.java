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
public class SmartLinkWizardTest {

	/** An id of the no-code list: the cloud tells its bind way. */
	private static final String DEV = "f98e1d073a324c3c9daf89b3adf4e1d4";

	private CameraLan lan;

	@After
	public void stopCamera() {
		if (lan != null) {
			lan.stop();
		}
	}

	@Test
	public void wizardGivesTheCameraTheWifiAndBindsIt() throws Exception {
		DeviceApi.addCamera(TestApp.cloud(), null, DEV, "Garden", true).bindWay = 1;
		lan = CameraLan.start(TestApp.cloud(), DEV, CameraLan.DEFAULT_PORT, false);
		Activity home = AddCameraHost.home("13800000011");
		AddCameraHost.onWifi(HOME_SSID, HOME_SSID);

		Activity step1 = AddCameraHost.tapAdd(home);
		assertEquals(SmartLinkStep1Page.class, AppHost.page(step1).getClass());
		AddCameraHost.scan(step1, label(DEV));
		AppHost.runStartedServices();
		await("the bind way", 10000, () -> MySharedPreference.getInstance().getIntValue("flag_bind_way" + DEV) == 1);

		step1.findViewById(R.id.tv_next).performClick();
		Activity step2 = AppHost.follow(step1);
		assertEquals(SmartLinkStep2Page.class, AppHost.page(step2).getClass());
		((EditText) step2.findViewById(R.id.et_pwd)).setText("secret12");
		step2.findViewById(R.id.tv_next).performClick();
		Activity step3 = AppHost.follow(step2);
		assertEquals(SmartLinkStep3Page.class, AppHost.page(step3).getClass());
		await("the bind", 20000, () -> step3.isFinishing());
		assertEquals(HOME_SSID, lan.ssid);
		assertEquals("secret12", lan.pwd);

		Activity success = AppHost.follow(step3);
		assertEquals(SmartLinkSuccessPage.class, AppHost.page(success).getClass());
		success.findViewById(R.id.btn_next).performClick();
		Activity list = AppHost.follow(success);
		await("the camera in the list", 10000, () -> AppHost.texts(list.getWindow().getDecorView()).contains("Garden"));
	}
}
