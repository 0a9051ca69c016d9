package com.meldelin.app.ivycamera.layer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.widget.TextView;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.TestApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;

import standin.CameraLan;

public class MdnsPageTest extends AddCameraHost {

	private static final String DEV = "778899aabbccddeeff00112233445566";

	@Test
	public void mdnsPageBindsTheCameraItFindsOnTheLan() throws Exception {
		assertEquals(AddDeviceByMDNSPage.class, bindThroughAddPage("1122334455667788990011223344aabb", "Hall", "13800000014", 1));
	}

	@Test
	public void aFailedBindConnectionIsRetriedFiveSecondsLaterWithoutHoldingTheMainThread() throws Exception {
		// the camera is found by mDNS, but its bind port 3301 refuses the connection (held, not listened on)
		lan = CameraLan.start(TestApp.cloud(), DEV, CameraLan.DEFAULT_PORT + 1, true);
		try (Socket refusing = unlistened(CameraLan.DEFAULT_PORT)) {
			Activity home = home("13800000023");
			onWifi(HOME_SSID, HOME_SSID);
			MySharedPreference.getInstance().setIntValue("WAY_BIND", 1);
			Activity page = tapAdd(home);
			scan(page, label(DEV));
			page.findViewById(R.id.btnConnect).performClick();

			// the main looper runs what is due, its clock standing, until the failed connection is handled;
			// handling it does not sleep the main thread (Robolectric's SystemClock.sleep moves the clock on)
			long end = System.currentTimeMillis() + 20000, before = 0;
			while (!"TCPConnectNum:1".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
				AppHost.sleep(20);
				before = SystemClock.uptimeMillis();
				AppHost.idle(0);
			}
			assertEquals("TCPConnectNum:1", ShadowToast.getTextOfLatestToast());
			assertTrue("the main thread slept", SystemClock.uptimeMillis() - before < 5000);
			// the connection is tried again once the looper's clock is 5 s on
			AppHost.idle(5000);
			AppHost.until(() -> "TCPConnectNum:2".equals(ShadowToast.getTextOfLatestToast()), 20000, "the retry");
		}
	}

	@Test
	public void aBindTheCameraRefusesClosesTheWaitDialog() throws Exception {
		// the camera is found by mDNS, but the cloud does not know it: it answers the bind with 10020026 (no device)
		lan = CameraLan.start(TestApp.cloud(), DEV);
		Activity home = home("13800000025");
		onWifi(HOME_SSID, HOME_SSID);
		MySharedPreference.getInstance().setIntValue("WAY_BIND", 1);
		Activity page = tapAdd(home);
		scan(page, label(DEV));
		page.findViewById(R.id.btnConnect).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		AppHost.until(() -> page.getString(R.string.device_add_bind_fail).equals(ShadowToast.getTextOfLatestToast()), 20000, "the refused bind");
		assertFalse("the wait dialog is still up", wait.isShowing());
	}

	@Test
	public void aScannedCodeWithoutItsIdIsRefusedAndThePageStillOpens() {
		Activity home = home("13800000024");
		onWifi(HOME_SSID);
		MySharedPreference.getInstance().setIntValue("WAY_BIND", 1);
		Activity page = tapAdd(home);
		scan(page, "type=00010002");
		assertEquals(page.getString(R.string.fail_please_retry), ((TextView) page.findViewById(R.id.tv_dev_id)).getText().toString());
		// the code stays stored and is read again when the page opens next: back on the list, add again
		shadowOf(page).getNextStartedActivity(); // the scanner, already answered
		AppHost.back(home);
		assertEquals(AddDeviceByMDNSPage.class, AppHost.page(tapAdd(home)).getClass());
	}

	/** A socket bound to the local port and not listening, so that connections to it are refused; waits while another run holds the port. */
	private static Socket unlistened(int port) throws IOException {
		for (long end = System.currentTimeMillis() + 120000; ; AppHost.sleep(200)) {
			Socket s = new Socket();
			try {
				s.bind(new InetSocketAddress("127.0.0.1", port));
				return s;
			} catch (BindException e) {
				s.close();
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}
}
