/*
 * Thread that repeatedly announces the Wi-Fi configuration for up to 110 seconds. Each pass sends
 * a JSON config message to the broadcast address, then every precomputed string from IpMsgUtils.
 * Those strings go to the configured multicast address or, when none is set, to the string itself
 * resolved as the destination. Sending stops on timeout or when flag.continualSending is cleared.
 * The thread then clears flag.continualReciving and notifies waiters under the flag's lock, and
 * reports status 2 only on timeout.
 */
package com.meldelin.app.deviceconfig.smartlink;

import android.os.SystemClock;
import android.util.Log;

import com.meldelin.creative.library.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.List;

public class Sender extends Thread {

	private MulticastSocket multicastSocket;
	private String ssid;
	private String type;
	ConfigDeviceManager.Flag flag;
	private String server;
	private String pwd;
	ConfigDeviceManager.ConfigListener configListener;
	private String devId;
	private IpMsgUtils ipMsgUtils;
	private long timeLong;
	List<String> ips;
	private static final int TIME_OUT = 110000;

	public Sender(String devId, String ssid, String pwd, String type,
			String server, MulticastSocket multicastSocket, ConfigDeviceManager.Flag flag,
			ConfigDeviceManager.ConfigListener configListener) {
		this.multicastSocket = multicastSocket;
		this.ssid = ssid;
		this.type = type;
		this.flag = flag;
		this.server = server;
		this.pwd = pwd;
		this.configListener = configListener;
		ipMsgUtils = new IpMsgUtils(devId, ssid, pwd, type);
		// The encoded strings are built once here and replayed on every pass of run.
		ips = ipMsgUtils.getMsgs();
		this.devId = devId;
	}

	@Override
	public void run() {
		long time = System.currentTimeMillis();
		long currentTime;
		boolean continual = true;
		long startTime = System.currentTimeMillis();
		String broadcast = ConfigDeviceManager.address(ConfigDeviceManager.KEY_BROADCAST_IP, "255.255.255.255");
		String multicast = ConfigDeviceManager.address(ConfigDeviceManager.KEY_MULTICAST_IP, null);
		time = System.currentTimeMillis();

		while (continual) {
			long nextTime = System.currentTimeMillis();
			// Once 3 seconds have passed since the last pause, the thread sleeps 3 seconds, so
			// bursts of sending alternate with roughly 3-second gaps.
			if (nextTime - time >= 3 * 1000) {
				try {
					Thread.sleep(3 * 1000);
					time = System.currentTimeMillis();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			LogUtil.d("AddDeviceByMDNSPage2","repeat");
			String msg = UDPMsgFactory.createConfigMsg(devId, server).toString();
			sendMsg(msg, broadcast);
			try {
				this.sleep(20);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			for (int i = 0; i < 1; i++) {
				for (String string : ips) {
					// With no multicast override, each string is resolved by InetAddress as its
					// own destination address; the payload is the same text.
					sendMsg(string, multicast != null ? multicast : string);
					SystemClock.sleep(1);
				}
				SystemClock.sleep(10);
			}
			synchronized (flag) {
				currentTime = System.currentTimeMillis();
				timeLong = currentTime - startTime;
				// Read under the flag's lock; sending continues only while fewer than 110000 ms
				// have passed and continualSending is still true.
				if (timeLong < TIME_OUT && flag.continualSending == true) {
					continual = true;
				} else {
					continual = false;
				}
			}

		}
		synchronized (flag) {
			flag.continualReciving = false;
			flag.notify();
		}
		// Status 2 means timeout; a stop by the flag before the limit reports nothing here.
		if (timeLong > TIME_OUT) {
			Log.i("sender", "timeOut");
			configListener.onConfig(2, null, null);
		}

	}

	private void sendMsg(String msg, String ip) {
		try {
			InetAddress address = InetAddress.getByName(ip);
			byte[] data = msg.getBytes();
			DatagramPacket dp = new DatagramPacket(data, data.length, address, 3301);
			multicastSocket.send(dp);
			LogUtil.d("AddDeviceByMDNSPage2","send_msg:"+msg);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
