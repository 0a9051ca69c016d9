package com.tw.norvimex;

import com.meldelin.creative.library.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tunnel agent: a session per device uid and a port mapping that makes TCP connections to
 * 127.0.0.1:localPort reach the device's file server. There is no P2P transport yet, so a mapping
 * relays each connection to deviceHost:devicePort (system properties "norvimex.device.host",
 * default 127.0.0.1, and "norvimex.device.port", default 0 = the remote port the mapping names).
 */
public class NorviMexAgentV2 {

	private static final String TAG = "NorviMexAgentV2";
	private static final int CONNECTION_TIME_OUT = 30000;

	public static String deviceHost = System.getProperty("norvimex.device.host", "127.0.0.1");
	public static int devicePort = Integer.getInteger("norvimex.device.port", 0);

	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, Mapping> mappings = new HashMap<String, Mapping>();
	private int nextSid = 0;
	private boolean destroyed = false;

	/** The credentials are those of the tunnel servers, which only a P2P transport would use. */
	public NorviMexAgentV2(String user, String password) {
		LogUtil.d(TAG, "NorviMexAgentV2, user: " + user);
	}

	/** Returns the session id (>= 0), or -1 after destroy or for an empty uid. */
	public synchronized int connectByUID(String uid) {
		if (destroyed || uid == null || uid.length() == 0) {
			return -1;
		}
		Integer sid = sessions.get(uid);
		if (sid == null) {
			sid = nextSid++;
			sessions.put(uid, sid);
		}
		return sid;
	}

	/**
	 * Maps localPort (0: any free port) to remotePort of the device. Returns the local port bound,
	 * -1 without a session, -2 if the port cannot be bound.
	 */
	public synchronized int mapByUID(String uid, int localPort, int remotePort) {
		if (!sessions.containsKey(uid)) {
			return -1;
		}
		unmap(uid);
		try {
			Mapping m = new Mapping(localPort, devicePort > 0 ? devicePort : remotePort);
			mappings.put(uid, m);
			LogUtil.d(TAG, "mapByUID " + uid + ": 127.0.0.1:" + m.server.getLocalPort() + " -> " + deviceHost + ":" + m.remotePort);
			return m.server.getLocalPort();
		} catch (IOException e) {
			LogUtil.w(TAG, "mapByUID fail, uid: " + uid + ", " + e);
			return -2;
		}
	}

	public synchronized boolean isConnected(String uid) {
		Mapping m = mappings.get(uid);
		return sessions.containsKey(uid) && m != null && !m.server.isClosed();
	}

	/** Ends the uid's mapping (with its open connections) and session. */
	public synchronized void disconnect(String uid) {
		unmap(uid);
		sessions.remove(uid);
	}

	public synchronized void destroy() {
		for (Mapping m : mappings.values()) {
			m.close();
		}
		mappings.clear();
		sessions.clear();
		destroyed = true;
	}

	private void unmap(String uid) {
		Mapping m = mappings.remove(uid);
		if (m != null) {
			m.close();
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** One listening port; every accepted connection is relayed to the device in both directions. */
	private static class Mapping implements Runnable {
		final ServerSocket server;
		final int remotePort;
		private final List<Socket> open = new ArrayList<Socket>();

		Mapping(int localPort, int remotePort) throws IOException {
			this.remotePort = remotePort;
			server = new ServerSocket();
			try {
				server.setReuseAddress(true);
				server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
			} catch (IOException e) {
				try {
					server.close();
				} catch (IOException ignored) {
					// already closed
				}
				throw e;
			}
			Thread t = new Thread(this, "NorviMex-map-" + server.getLocalPort());
			t.setDaemon(true);
			t.start();
		}

		@Override
		public void run() {
			while (!server.isClosed()) {
				final Socket local;
				try {
					local = server.accept();
				} catch (IOException e) {
					break;
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						relay(local);
					}
				}, "NorviMex-relay");
				t.setDaemon(true);
				t.start();
			}
		}

		private void relay(final Socket local) {
			final Socket remote = new Socket();
			synchronized (open) {
				open.add(local);
				open.add(remote);
			}
			try {
				try {
					remote.connect(new InetSocketAddress(deviceHost, remotePort), CONNECTION_TIME_OUT);
				} catch (IOException e) {
					LogUtil.w(TAG, "relay to " + deviceHost + ":" + remotePort + " fail: " + e);
					// A reset, not a plain close: the client then fails instead of reading an empty reply.
					local.setSoLinger(true, 0);
					return;
				}
				Thread up = new Thread(new Runnable() {
					@Override
					public void run() {
						pump(local, remote);
					}
				}, "NorviMex-relay-up");
				up.setDaemon(true);
				up.start();
				pump(remote, local);
				up.join();
			} catch (Exception e) {
				LogUtil.w(TAG, "relay end: " + e);
			} finally {
				closeQuietly(local);
				closeQuietly(remote);
				synchronized (open) {
					open.remove(local);
					open.remove(remote);
				}
			}
		}

		/** Copies until end of stream, then half-closes the other side; an error closes both. */
		private void pump(Socket from, Socket to) {
			byte[] buf = new byte[64 * 1024];
			try {
				InputStream in = from.getInputStream();
				OutputStream out = to.getOutputStream();
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					out.flush();
				}
				to.shutdownOutput();
			} catch (IOException e) {
				closeQuietly(from);
				closeQuietly(to);
			}
		}

		void close() {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			synchronized (open) {
				for (Socket s : open) {
					closeQuietly(s);
				}
				open.clear();
			}
		}
	}
}
