package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraLan;

@RunWith(RobolectricTestRunner.class)
public class MdnsPageTest {

	private final CameraLan[] lan = new CameraLan[1];

	@After
	public void stopCamera() {
		if (lan[0] != null) {
			lan[0].stop();
		}
	}

	@Test
	public void mdnsPageBindsTheCameraItFindsOnTheLan() throws Exception {
		assertEquals(AddDeviceByMDNSPage.class, AddCameraHost.bindThroughAddPage("1122334455667788990011223344aabb", "Hall", "13800000014", 1, lan));
		assertEquals("secret12", lan[0].pwd);
		assertEquals(AddCameraHost.loggedInAccount(), com.meldelin.app.ivycamera.TestApp.cloud().state.devices.cameras.get("1122334455667788990011223344aabb").owner);
	}
}
