package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RealtekPageTest extends AddCameraHost {

	@Test
	public void realtekPageBindsTheCameraItFindsOnTheLan() throws Exception {
		assertEquals(AddDeviceRealtekPage.class, bindThroughAddPage("2233445566778899aabbccddeeff0011", "Attic", "13800000015", 3));
	}
}
