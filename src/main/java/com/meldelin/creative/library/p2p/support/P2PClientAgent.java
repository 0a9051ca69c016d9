package com.meldelin.creative.library.p2p.support;

import com.meldelin.creative.library.util.LogUtil;
import com.tw.norvimex.IStatusListener;
import com.tw.norvimex.NorviMexAgentV2;
import com.tw.norvimex.P2PClientApis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Front of the P2P tunnel. Per device uid: a NorviMexAgentV2 session, a local port mapped to the
 * device's file server, and a P2PClientApis talking to that port. A connection is made only in
 * tunnel mode and after the cloud has granted the tunnel resource (setNorviMexResourceOK).
 */
public class P2PClientAgent {

	private static final String TAG = "P2PClientAgent";

	private static boolean enableTunnelModel = false;
	private static P2PClientAgent instance;

	private String tunnelUser;
	private String tunnelPassword;
	private NorviMexAgentV2 agent;
	/** Port of the device's file server. */
	private int p2pServerPort = 3301;
	private volatile boolean norviMexResourceOK = false;
	private final Map<String, P2PClientApis> clients = new HashMap<String, P2PClientApis>();

	public static synchronized P2PClientAgent getInstance() {
		if (instance == null) {
			instance = new P2PClientAgent();
		}
		return instance;
	}

	public static void setEnableTunnelModel(boolean enable) {
		enableTunnelModel = enable;
	}

	public synchronized void init(String user, String password) {
		tunnelUser = user;
		tunnelPassword = password;
		if (enableTunnelModel && agent == null) {
			agent = new NorviMexAgentV2(user, password);
		}
	}

	public void setP2pServerPort(int port) {
		p2pServerPort = port;
	}

	/** Whether the cloud granted this phone the device's tunnel resource (p2p_channel.json). */
	public void setNorviMexResourceOK(boolean ok) {
		norviMexResourceOK = ok;
	}

	public boolean isOK(String uid) {
		return norviMexResourceOK && checkConnect(uid);
	}

	public synchronized boolean checkConnect(String uid) {
		return agent != null && clients.containsKey(uid) && agent.isConnected(uid);
	}

	public synchronized void connectByUID(String uid) {
		if (!enableTunnelModel || tunnelUser == null) {
			LogUtil.w(TAG, "connectByUID, tunnel mode off or not initialised, uid: " + uid);
			return;
		}
		if (!norviMexResourceOK) {
			LogUtil.w(TAG, "connectByUID, tunnel resource not granted, uid: " + uid);
			return;
		}
		if (checkConnect(uid)) {
			return;
		}
		if (clients.containsKey(uid)) {
			disconnectAndUnmap(uid);
		}
		if (agent == null) {
			agent = new NorviMexAgentV2(tunnelUser, tunnelPassword);
		}
		int sid = agent.connectByUID(uid);
		if (sid < 0) {
			LogUtil.w(TAG, "connectByUID fail: " + sid + ", uid: " + uid);
			return;
		}
		int localPort = agent.mapByUID(uid, 0, p2pServerPort);
		if (localPort < 0) {
			LogUtil.w(TAG, "mapByUID fail: " + localPort + ", uid: " + uid);
			agent.disconnect(uid);
			return;
		}
		P2PClientApis client = new P2PClientApis();
		client.setmServerPort(localPort);
		clients.put(uid, client);
		LogUtil.d(TAG, "connectByUID ok, uid: " + uid + ", local port: " + localPort);
	}

	public void disconnectAndUnmap(String uid) {
		P2PClientApis client;
		synchronized (this) {
			client = clients.remove(uid);
			if (agent != null) {
				agent.disconnect(uid);
			}
		}
		// Closing the mapping ends the client's transfers, so this wait is short.
		if (client != null) {
			client.destroy();
		}
	}

	public void destroy() {
		List<P2PClientApis> old;
		synchronized (this) {
			old = new ArrayList<P2PClientApis>(clients.values());
			clients.clear();
			if (agent != null) {
				agent.destroy();
				agent = null;
			}
		}
		for (P2PClientApis client : old) {
			client.destroy();
		}
	}

	public void download(String uid, String source, String target, long size, long offset, IStatusListener listener) {
		P2PClientApis client = getClient(uid, offset, listener);
		if (client != null) {
			client.download(source, target, size, offset, listener);
		}
	}

	public void upload(String uid, String source, String target, long offset, IStatusListener listener) {
		P2PClientApis client = getClient(uid, offset, listener);
		if (client != null) {
			client.upload(source, target, offset, listener);
		}
	}

	public void downloadThumbs(String uid, String source, String target, IStatusListener listener) {
		P2PClientApis client = getClient(uid, 0, listener);
		if (client != null) {
			client.downloadThumbs(source, target, listener);
		}
	}

	private P2PClientApis getClient(String uid, long offset, IStatusListener listener) {
		P2PClientApis client;
		synchronized (this) {
			client = clients.get(uid);
		}
		if (client == null) {
			listener.onFailure(offset, P2PClientApis.ERROR_P2P_IS_NOT_RUNNING, "P2P tunnel is not connected, uid: " + uid);
		}
		return client;
	}
}
