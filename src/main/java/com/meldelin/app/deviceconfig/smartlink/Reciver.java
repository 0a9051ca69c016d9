/*
 * Background thread that listens on a multicast socket for a device's JSON reply during
 * configuration. Each datagram containing "config" is parsed for body.ip_addr and header.send_to.
 * If an IP is found, the thread sends an ack to that IP on port 3301 and reports status 3 with the
 * IP and id to the listener. After each receive it reads flag.continualReciving under the flag's
 * lock and, once that is false, closes the socket.
 */
package com.meldelin.app.deviceconfig.smartlink;

import android.text.TextUtils;

import com.meldelin.creative.library.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class Reciver extends Thread {
	private MulticastSocket multicastSocket;
	ConfigDeviceManager.Flag flag;
	private String devId;
	ConfigDeviceManager.ConfigListener configListener;

	public Reciver(MulticastSocket multicastSocket, String devId, ConfigDeviceManager.Flag flag,
			ConfigDeviceManager.ConfigListener configListener) {
		this.multicastSocket = multicastSocket;
		this.devId = devId;
		this.flag = flag;
		this.configListener = configListener;
	}

	@Override
	public void run() {
		boolean continual = true;
		while (continual) {
			try {
				byte[] data = new byte[1024];
				DatagramPacket dp = new DatagramPacket(data, data.length);
				multicastSocket.receive(dp);
				// The whole 1024-byte buffer is decoded, so trim is what strips the trailing NUL
				// padding before JSON parsing.
				String msg = new String(data, "utf8");
				msg = msg.trim();
				LogUtil.d("AddDeviceByMDNSPage2","receiver_msg:"+msg);
				if (msg.contains("config")) {

					String ip = parseMsgConfig(msg);
					String id = parseMsgDeviceId(msg);
					LogUtil.d("AddDeviceByMDNSPage2","receiver_msg:"+msg);

					if (!TextUtils.isEmpty(ip)) {
						String ackMsg = UDPMsgFactory.createAckMsg("config")
								.toString();

						InetAddress address = InetAddress.getByName(ip);
						byte[] datas = ackMsg.getBytes();
						DatagramPacket datapkg = new DatagramPacket(datas,
								datas.length, address, 3301);
						multicastSocket.send(datapkg);
						configListener.onConfig(3, ip, id);
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			// The flag is checked only after receive returns or throws, so a cleared flag takes
			// effect after the next packet or socket error.
			synchronized (flag) {
				continual = flag.continualReciving;
			}
		}
		synchronized (multicastSocket) {
			if (multicastSocket != null) {
				multicastSocket.close();
			}
		}
	}

	/**
	 * Returns "" when the text is not JSON or has no body.ip_addr, and the caller then sends no
	 * ack.
	 */
	private String parseMsgConfig(String msg) {
		String ip = "";
		try {
			JSONObject jo = new JSONObject(msg);

			JSONObject body = (JSONObject) jo.get("body");
			String s = (String) ((JSONObject) jo.get("header")).get("send_to");
			ip = (String) body.get("ip_addr");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ip;
	}

	private String parseMsgDeviceId(String msg) {
		String id = "";
		try {
			JSONObject jo = new JSONObject(msg);

			JSONObject object = (JSONObject) jo.get("body");
			id = (String) ((JSONObject) jo.get("header")).get("send_to");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
}
