package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MdnsPageTest extends AddCameraHost {

	@Test
	public void mdnsPageBindsTheCameraItFindsOnTheLan() throws Exception {
		assertEquals(AddDeviceByMDNSPage.class, bindThroughAddPage("1122334455667788990011223344aabb", "Hall", "13800000014", 1));
	}
}
