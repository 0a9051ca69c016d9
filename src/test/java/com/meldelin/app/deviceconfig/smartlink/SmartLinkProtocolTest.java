package com.meldelin.app.deviceconfig.smartlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelin.app.ivycamera.AppHost;
import com.meldelin.app.ivycamera.TestApp;
import com.meldelin.app.ivycamera.net.TcpTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CameraLan;

@RunWith(RobolectricTestRunner.class)
public class SmartLinkProtocolTest {

	private static final String DEV = "00112233445566778899aabbccddeeff";
	private static final String OTHER = "ffeeddccbbaa99887766554433221100";

	private static void await(long ms, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			AppHost.idle(50);
			Thread.sleep(50);
		}
	}

	private static void sendAll(List<String> entries, int port) throws Exception {
		try (DatagramSocket s = new DatagramSocket()) {
			for (String e : entries) {
				byte[] b = e.getBytes(StandardCharsets.UTF_8);
				s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
			}
		}
	}

	@Test
	public void theAddressListCarriesTheIdAndTheEncryptedWifiThatOnlyTheAddressedCameraReads() throws Exception {
		List<String> list = new IpMsgUtils(DEV, "HomeAP", "secret12", "wpa").getMsgs();
		int lengths = 0;
		for (int i = 0; i < list.size(); i++) {
			String[] octets = list.get(i).split("\\.");
			assertEquals("224", octets[0]);
			assertTrue(Integer.parseInt(octets[1]) < 128);
			if (i % 4 == 0) {
				// The id's last two bytes, which the camera sees first.
				assertEquals("224.120.255.238", list.get(i));
			}
			lengths += octets[1].equals("119") ? 1 : 0;
		}
		assertEquals(2, lengths);
		assertTrue(list.get(list.size() - 1).startsWith("224.119.255."));
		// The password does not travel in clear.
		assertFalse(String.join(",", list).contains("." + (int) 's' + "." + (int) 'e'));

		CameraLan other = CameraLan.start(TestApp.cloud(), OTHER, CameraLan.DEFAULT_PORT, false);
		sendAll(list, other.udpPort());
		Thread.sleep(300);
		assertNull(other.ssid);
		other.stop();

		CameraLan camera = CameraLan.start(TestApp.cloud(), DEV, CameraLan.DEFAULT_PORT, false);
		try {
			sendAll(list, camera.udpPort());
			await(3000, () -> camera.ssid != null);
			assertEquals("HomeAP", camera.ssid);
			assertEquals("secret12", camera.pwd);
			// The no-code sender sends its key in clear: any camera reads it; an open network has no password.
			sendAll(new IpMsgUtilsNoCode(DEV, "Cafe", "", "none").getMsgs(), camera.udpPort());
			await(3000, () -> "Cafe".equals(camera.ssid));
			assertEquals("Cafe", camera.ssid);
			assertNull(camera.pwd);
		} finally {
			camera.stop();
		}
	}

	@Test
	public void aWifiWithAccentedLettersReachesTheCameraAsTyped() throws Exception {
		// Bind way 2 sends with IpMsgUtils, bind way 1 with IpMsgUtilsNoCode.
		for (int bindWay : new int[] { 2, 1 }) {
			CameraLan camera = CameraLan.start(TestApp.cloud(), DEV, CameraLan.DEFAULT_PORT, false);
			ConfigDeviceManager m = new ConfigDeviceManager(bindWay, DEV, "Café", "pässwörd", "13800000020", "127.0.0.1:3301", "wpa",
					(value, ip, id) -> { });
			try {
				m.start();
				await(3000, () -> camera.ssid != null);
				assertEquals("Café", camera.ssid);
				assertEquals("pässwörd", camera.pwd);
			} finally {
				m.close();
				camera.stop();
			}
		}
	}

	@Test
	public void onlyAConfigReplyWithTheCameraIdAndAddressIsTakenAndAcknowledged() throws Exception {
		// Another camera on 3301: it ignores the configuration meant for DEV and counts the app's acks.
		CameraLan ackTaker = CameraLan.start(TestApp.cloud(), OTHER, CameraLan.DEFAULT_PORT, false);
		List<String> configs = Collections.synchronizedList(new ArrayList<String>());
		ConfigDeviceManager m = new ConfigDeviceManager(2, DEV, "HomeAP", "secret12", "13800000020", "127.0.0.1:3301", "wpa",
				(value, ip, id) -> configs.add(value + " " + ip + " " + id));
		try {
			m.start();
			List<String> replies = new ArrayList<String>();
			replies.add("{\"header\":{\"module\":\"config\"},\"body\":{\"ip_addr\":\"127.0.0.1\"}}");
			replies.add("{\"header\":{\"module\":\"config\",\"send_to\":\"" + DEV + "\"},\"body\":{}}");
			replies.add("{\"header\":{\"module\":\"config\",\"send_to\":\"" + DEV + "\"},\"body\":{\"ip_addr\":\"127.0.0.1\"}}");
			sendAll(replies, m.getMulticastSocket().getLocalPort());
			await(3000, () -> !configs.isEmpty() && ackTaker.acks.get() > 0);
			assertEquals(Collections.singletonList("3 127.0.0.1 " + DEV), configs);
			assertEquals(1, ackTaker.acks.get());
			assertNull(ackTaker.ssid);
		} finally {
			m.close();
			ackTaker.stop();
		}
	}

	@Test
	public void theBindWaitsForAReplyPastAReadTimeout() throws Exception {
		List<String> results = Collections.synchronizedList(new ArrayList<String>());
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A camera that needs longer than the 20 s read timeout to bind.
			Thread camera = new Thread(() -> {
				try (Socket c = server.accept()) {
					new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).readLine();
					Thread.sleep(21000);
					c.getOutputStream().write("{\"body\":{\"result_code\":\"0\"}}".getBytes(StandardCharsets.UTF_8));
					Thread.sleep(500);
				} catch (Exception e) {
					results.add("camera: " + e);
				}
			});
			camera.start();
			TcpTools tcp = new TcpTools((type, data) -> results.add(type + " " + data), new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					results.add("message " + msg.what);
				}
			});
			tcp.setmSocketAddr("127.0.0.1", server.getLocalPort());
			tcp.setmSendData("{\"header\":{\"module\":\"dev_owner\",\"action\":\"ADD\"},\"body\":{}}");
			tcp.startConnect();
			await(30000, () -> !results.isEmpty());
			camera.join(2000);
		}
		assertEquals(Collections.singletonList("OK {\"body\":{\"result_code\":\"0\"}}"), results);
	}
}
