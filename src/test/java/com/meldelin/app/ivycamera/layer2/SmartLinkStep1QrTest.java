package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SmartLinkStep1QrTest {

	private static final String DEV = "44556677889900aabbccddeeff112233";

	@Test
	public void aLabelOfAnotherKindIsRefusedAndOnlyTheExactFormIsRead() {
		Activity home = AddCameraHost.home("13800000017");
		Activity step1 = AddCameraHost.tapAdd(home);
		AddCameraHost.scan(step1, "devid:" + DEV + ",type:00020001");
		assertTrue(step1.isFinishing());
		assertEquals(step1.getString(R.string.code_is_erroe_please_retry), ShadowToast.getTextOfLatestToast());
		AppHost.runStartedServices();
		assertEquals(0, MySharedPreference.getInstance().getIntValue("flag_bind_way" + DEV));

		SmartLinkStep1Page page = (SmartLinkStep1Page) AppHost.page(step1);
		assertEquals(DEV, page.getDeviceId(AddCameraHost.label(DEV)));
		assertEquals("", page.getDeviceId("devid:,type:00010002"));
		assertEquals("", page.getDeviceId("devid:a:b,type:00010002"));
		assertEquals("", page.getDeviceType("devid:" + DEV + ",type:00010002,x:y"));
		assertEquals("", page.getDeviceType("devid:" + DEV));
	}

	@Test
	public void aBindWayQueryTheCloudCannotAnswerStillEndsItsThread() {
		String dev = "e43b9c2ccbb54b1697f13d4ee67e2422";
		Activity home = AddCameraHost.home("13800000023");
		AppHost.runStartedServices();
		AppHost.pass(1000);
		Set<Thread> before = queryThreads();
		AddCameraHost.scan(AddCameraHost.tapAdd(home), AddCameraHost.label(dev));
		AppHost.runStartedServices();
		AppHost.until(() -> MySharedPreference.getInstance().contains("flag_bind_way" + dev), "the bind-way request");
		AppHost.until(() -> before.containsAll(queryThreads()), 3000, "the end of the bind-way thread");
		assertEquals(0, MySharedPreference.getInstance().getIntValue("flag_bind_way" + dev));
	}

	/** The live threads of the app's check and bind-way queries. */
	private static Set<Thread> queryThreads() {
		Set<Thread> out = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("Thread_CheckVersion".equals(t.getName()) && t.isAlive()) {
				out.add(t);
			}
		}
		return out;
	}
}
