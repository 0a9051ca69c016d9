package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraLan;

@RunWith(RobolectricTestRunner.class)
public class RealtekPageTest {

	private final CameraLan[] lan = new CameraLan[1];

	@After
	public void stopCamera() {
		if (lan[0] != null) {
			lan[0].stop();
		}
	}

	@Test
	public void realtekPageBindsTheCameraItFindsOnTheLan() throws Exception {
		assertEquals(AddDeviceRealtekPage.class, AddCameraHost.bindThroughAddPage("2233445566778899aabbccddeeff0011", "Attic", "13800000015", 3, lan));
		assertEquals("secret12", lan[0].pwd);
		assertEquals(AddCameraHost.loggedInAccount(), com.meldelin.app.ivycamera.TestApp.cloud().state.devices.cameras.get("2233445566778899aabbccddeeff0011").owner);
	}
}
