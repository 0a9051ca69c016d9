package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the camera's LAN side, on 127.0.0.1. UDP port (3301 unless given): answers the LAN
 * "find" with its id and address, decodes the smart-link data the app carries in the multicast
 * address list (ids, then the DES-encrypted Wi-Fi name and password) and, once it has them,
 * answers the smart-link "config" message; takes the Wi-Fi of a "wifi" message to its id (the
 * MediaTek and Realtek SDK stand-ins). TCP port: the bind (dev_owner ADD: the camera binds
 * itself to the account on the cloud stand-in and replies with the cloud's result), the soft-AP
 * Wi-Fi profile (profile SET) and the local-mode commands. The camera announces itself by mDNS
 * (system property mdns.standin, read by the mdns-jni stand-in) once it is on the LAN: at once,
 * or, when started in setup mode, after it was given the Wi-Fi by smart-link, a chip SDK or soft-AP.
 */
public final class CameraLan {

	public static final int DEFAULT_PORT = 3301;
	private static final String IP = "127.0.0.1";

	private final Cloud cloud;
	public final String devId;
	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private final DatagramSocket speaker;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

	/** The Wi-Fi the camera was given (smart-link or soft-AP); null before. */
	public volatile String ssid;
	public volatile String pwd;
	public volatile boolean onLan;
	/** Smart-link acks received from the app. */
	public final AtomicInteger acks = new AtomicInteger();
	/** Camera settings the local-mode commands read and set. */
	public volatile int resolution = 1;
	public volatile int model = 3;
	public volatile int rotate = 0;
	/** Where the app asked for video and audio (start_video / start_audio); null when stopped. */
	public volatile InetSocketAddress videoTarget;
	public volatile InetSocketAddress audioTarget;
	/** Talk packets received on the speaker port given in the start_speaker reply. */
	public final AtomicInteger speakerPackets = new AtomicInteger();
	/** Module (or local-mode cmd) of each TCP message received, in order. */
	public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

	// Smart-link address list being decoded: 16 id bytes, data pairs by index, data pair count.
	private final int[] ids = new int[16];
	private int idsSeen;
	private final Map<Integer, int[]> data = new HashMap<Integer, int[]>();
	private int dataPairs = -1;

	private CameraLan(Cloud cloud, String devId, int port, boolean onLan) throws IOException {
		this.cloud = cloud;
		this.devId = devId;
		InetAddress lo = InetAddress.getByName(IP);
		long until = System.currentTimeMillis() + 120000;
		DatagramSocket u = null;
		ServerSocket t = null;
		// The port may still be held by the JVM of the previous test class, or by another run on
		// this machine: wait for it.
		while (t == null) {
			try {
				u = new DatagramSocket(new InetSocketAddress(lo, port));
				t = new ServerSocket();
				t.setReuseAddress(true);
				t.bind(new InetSocketAddress(lo, port));
			} catch (BindException e) {
				if (u != null) {
					u.close();
				}
				if (t != null) {
					t.close();
					t = null;
				}
				if (System.currentTimeMillis() > until) {
					throw e;
				}
				sleep(200);
			}
		}
		udp = u;
		tcp = t;
		speaker = new DatagramSocket(new InetSocketAddress(lo, 0));
		daemon(this::serveUdp, "camera-udp");
		daemon(this::serveTcp, "camera-tcp");
		daemon(this::serveSpeaker, "camera-speaker");
		CameraLanStream.start(this); // video and audio to the app in local mode
		if (onLan) {
			joinLan();
		}
	}

	/** A camera on the LAN at port 3301. */
	public static CameraLan start(Cloud cloud, String devId) throws IOException {
		return start(cloud, devId, DEFAULT_PORT, true);
	}

	/** onLan false: a camera in setup mode, not on the LAN until it is given the Wi-Fi. */
	public static CameraLan start(Cloud cloud, String devId, int port, boolean onLan) throws IOException {
		return new CameraLan(cloud, devId, port, onLan);
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public void stop() {
		if (mdnsValue().equals(System.getProperty("mdns.standin"))) {
			System.clearProperty("mdns.standin");
		}
		udp.close();
		speaker.close();
		try {
			tcp.close();
		} catch (IOException ignored) {
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private String mdnsValue() {
		return devId + ":" + tcpPort();
	}

	private void joinLan() {
		onLan = true;
		System.setProperty("mdns.standin", mdnsValue());
	}

	// ---- UDP: find, smart-link -------------------------------------------------------------

	private void serveUdp() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
				if (text.startsWith("224.")) {
					smartLinkAddress(text);
				} else {
					datagram(JsonParser.parseString(text).getAsJsonObject(), p.getSocketAddress());
				}
			} catch (IOException e) {
				return;
			} catch (RuntimeException notJson) {
				// Not a message for the camera.
			}
		}
	}

	private void datagram(JsonObject msg, SocketAddress from) throws IOException {
		JsonObject h = obj(msg, "header");
		String module = str(h, "module");
		JsonObject reply = new JsonObject();
		JsonObject header = new JsonObject();
		JsonObject body = new JsonObject();
		header.addProperty("msg_id", str(h, "msg_id"));
		header.addProperty("send_to", devId);
		header.addProperty("module", module);
		header.addProperty("action", "resp");
		body.addProperty("ip_addr", IP);
		reply.add("header", header);
		reply.add("body", body);
		if ("find".equals(module) && onLan) {
			send(reply, from);
		} else if ("config".equals(module) && hasWifi()
				&& (devId.equalsIgnoreCase(str(h, "send_to")) || "IPC100".equals(str(h, "send_to")))) {
			send(reply, from);
		} else if ("ack".equals(module)) {
			acks.incrementAndGet();
		} else if ("wifi".equals(module) && devId.equalsIgnoreCase(str(h, "send_to"))) {
			ssid = str(obj(msg, "body"), "ssid");
			pwd = str(obj(msg, "body"), "pwd");
			joinLan();
		}
	}

	private synchronized boolean hasWifi() {
		return ssid != null;
	}

	private void send(JsonObject o, SocketAddress to) throws IOException {
		byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
		udp.send(new DatagramPacket(b, b.length, to));
	}

	/**
	 * One entry of the address list, "224.a.b.c": a=120 the first two id bytes, 121..127 the next
	 * pairs, 119 (b=255) the count of data pairs, below 119 the data pair of index a.
	 */
	private synchronized void smartLinkAddress(String text) {
		String[] f = text.split("\\.");
		int a = Integer.parseInt(f[1]);
		int b = Integer.parseInt(f[2]);
		int c = Integer.parseInt(f[3]);
		if (a >= 120 && a <= 127) {
			int k = a - 120;
			ids[2 * k] = b;
			ids[2 * k + 1] = c;
			idsSeen |= 1 << k;
		} else if (a == 119 && b == 255) {
			dataPairs = c;
		} else if (a < 119) {
			data.put(a, new int[] { b, c });
		}
		if (idsSeen != 0xFF || dataPairs <= 0 || data.size() < dataPairs) {
			return;
		}
		byte[] cipher = new byte[dataPairs * 2];
		for (int i = 0; i < dataPairs; i++) {
			int[] pair = data.get(i);
			if (pair == null) {
				return;
			}
			cipher[2 * i] = (byte) pair[0];
			cipher[2 * i + 1] = (byte) pair[1];
		}
		String key;
		int ivFlag;
		if (ids[0] == 155 && ids[1] == 110) {
			// No-code sender: "IPC100" + 8 digits, the digits being the key, the first one the IV flag.
			StringBuilder sb = new StringBuilder();
			for (int i = 8; i < 16; i++) {
				sb.append((char) ids[i]);
			}
			key = sb.toString();
			ivFlag = key.charAt(0) - '0';
		} else {
			// Coded sender: the id bytes are the device id read from its end.
			StringBuilder sb = new StringBuilder();
			for (int i = 15; i >= 0; i--) {
				sb.append(String.format("%02x", ids[i]));
			}
			if (!sb.toString().equalsIgnoreCase(devId)) {
				return;
			}
			key = devId.substring(devId.length() - 8).toLowerCase();
			ivFlag = Character.digit(key.charAt(0), 16) % 9;
		}
		try {
			wifi(decrypt(key, ivFlag, cipher));
			joinLan();
		} catch (Exception e) {
			// Pieces of two configurations mixed: start again.
			data.clear();
			dataPairs = -1;
		}
	}

	/** DES-CBC with PKCS5 padding; key = the key text's first 8 bytes, IV = the key rotated by ivFlag. */
	private static byte[] decrypt(String key, int ivFlag, byte[] cipher) throws Exception {
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.US_ASCII), 8);
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++) {
			iv[i] = k[(ivFlag + i) % 8];
		}
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(iv));
		return c.doFinal(cipher);
	}

	/** Plain text [1, type (2 wpa, 1 wep, 0 none), (pwd length, pwd) unless type 0, ssid length, ssid]. */
	private void wifi(byte[] p) {
		int i = 2;
		String password = null;
		if (p[1] != 0) {
			password = new String(p, i + 1, p[i] & 0xFF, StandardCharsets.UTF_8);
			i += 1 + (p[i] & 0xFF);
		}
		ssid = new String(p, i + 1, p[i] & 0xFF, StandardCharsets.UTF_8);
		pwd = password;
	}

	// ---- TCP: bind, soft-AP profile, local mode --------------------------------------------

	private void serveTcp() {
		while (!tcp.isClosed()) {
			try {
				Socket s = tcp.accept();
				clients.add(s);
				daemon(() -> serveClient(s), "camera-tcp-client");
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads JSON objects (framed by their braces: lines or back to back) and answers each. */
	private void serveClient(Socket s) {
		try (Socket sock = s) {
			Reader in = new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8);
			OutputStream out = sock.getOutputStream();
			StringBuilder sb = new StringBuilder();
			int depth = 0;
			int ch;
			while ((ch = in.read()) != -1) {
				if (depth == 0 && ch != '{') {
					continue;
				}
				sb.append((char) ch);
				depth += ch == '{' ? 1 : ch == '}' ? -1 : 0;
				if (depth == 0) {
					JsonObject reply = message(JsonParser.parseString(sb.toString()).getAsJsonObject());
					sb.setLength(0);
					if (reply != null) {
						out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
						out.flush();
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// The app closed the connection, or sent what the camera does not read.
		}
	}

	private JsonObject message(JsonObject msg) {
		JsonObject h = obj(msg, "header");
		JsonObject b = obj(msg, "body");
		String module = str(h, "module");
		String cmd = str(b, "cmd");
		commands.add(cmd != null ? cmd : module);
		JsonObject body;
		if ("dev_owner".equals(module) && "ADD".equals(str(h, "action"))) {
			String account = str(b, "mobile") != null ? str(b, "mobile") : str(b, "email");
			synchronized (cloud.state) {
				body = DeviceApi.bind(cloud, devId, account);
			}
		} else if ("profile".equals(module) && "SET".equals(str(h, "action"))) {
			synchronized (this) {
				pwd = str(b, "key");
				ssid = str(b, "ssid");
			}
			joinLan();
			body = Cloud.ok();
		} else if (cmd != null) {
			body = local(cmd, b);
		} else {
			return null;
		}
		JsonObject header = new JsonObject();
		header.addProperty("msg_id", str(h, "msg_id"));
		header.addProperty("module", module);
		header.addProperty("action", "resp");
		header.addProperty("send_to", devId);
		JsonObject reply = new JsonObject();
		reply.add("header", header);
		reply.add("body", body);
		return reply;
	}

	/** A local-mode command's reply body: {cmd, type:"response", result_code, ...}. */
	private JsonObject local(String cmd, JsonObject b) {
		JsonObject r = new JsonObject();
		r.addProperty("cmd", cmd);
		r.addProperty("type", "response");
		r.addProperty("result_code", "0");
		switch (cmd) {
		case "get_conf":
			r.addProperty("resolution", resolution);
			r.addProperty("model", model);
			r.addProperty("rotate", rotate);
			break;
		case "start_video":
			videoTarget = new InetSocketAddress(str(b, "ip"), b.get("port").getAsInt());
			break;
		case "start_audio":
			audioTarget = new InetSocketAddress(str(b, "ip"), b.get("port").getAsInt());
			break;
		case "stop_video":
			videoTarget = null;
			break;
		case "stop_audio":
			audioTarget = null;
			break;
		case "start_speaker":
			r.addProperty("ip", IP);
			r.addProperty("port", speaker.getLocalPort());
			break;
		case "stop_speaker":
			break;
		case "set_rotate":
			rotate = b.get("rotate").getAsInt();
			r.addProperty("rotate", rotate);
			break;
		case "set_model":
			model = b.get("model").getAsInt();
			r.addProperty("model", model);
			break;
		case "set_resolution":
			resolution = b.get("resolution").getAsInt();
			r.addProperty("resolution", resolution);
			break;
		default:
			r.addProperty("result_code", "-1");
		}
		return r;
	}

	private void serveSpeaker() {
		byte[] buf = new byte[2048];
		while (!speaker.isClosed()) {
			try {
				speaker.receive(new DatagramPacket(buf, buf.length));
				speakerPackets.incrementAndGet();
			} catch (IOException e) {
				return;
			}
		}
	}

	// ---- helpers ----------------------------------------------------------------------------

	private static JsonObject obj(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
