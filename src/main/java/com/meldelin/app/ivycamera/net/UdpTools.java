/*
 * Sends a JSON request by UDP to one host on port 3301 every 30 s and passes each datagram that
 * comes back to an OnReciveData callback. start runs the sender and the receiver on two new
 * threads that share one DatagramSocket, and setData and setHost must be called before it. stopUDP
 * clears both loop flags and closes the socket. Only the constructors open the socket, and it is
 * closed both by stopUDP and when the receiver ends.
 */
package com.meldelin.app.ivycamera.net;

import android.content.Context;

import com.google.gson.Gson;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.Header;
import com.meldelin.app.ivycamera.entity.ReqEntity;
import com.meldelin.creative.library.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpTools {
	Gson gson;
	public interface OnReciveData {
		public abstract void onReciveData(E_TYPE_UDP type, String Data);
	}

	public static final int DEFAULT_PORT = 3301;
	DatagramSocket udpSocket;
   
	OnReciveData onReciveData;

	public enum E_TYPE_UDP {
		UDPSEND,
		UDPRECIEVE,
		OK,
		TIMEOUT,
		ERROR;
	}

	private E_TYPE_UDP currentUDP;

	/**
	 * This is 180000 ms. Only the one-argument constructor applies it, so with the other
	 * constructor receive blocks with no limit until setTimeOut is called.
	 */
	private int mTimeOut = 3 * 60 * 1000;

	private String ipaddr;


	private String obj;

	DatagramPacket udpPacket;
	volatile boolean sendFlag = true;
	volatile boolean reciveFlag = true;
	private Context mContext;

	public enum E_TYPE_FUNCTION{
		POWERISONOFF,
		POWERSETONOFF,
		POWERSTATE;
	}

	
	public UdpTools(Context mContext) {
		try {
			gson=new Gson();
			this.mContext=mContext;
			udpSocket = new DatagramSocket();
			udpSocket.setSoTimeout(mTimeOut);
			
			udpSocket.setReuseAddress(true);

			udpSocket.setBroadcast(true);
		
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public UdpTools(Context mContext, OnReciveData onReciveData) {
		try {
			gson=new Gson();
			this.mContext=mContext;
			this.onReciveData = onReciveData;
			udpSocket = new DatagramSocket();
			udpSocket.setReuseAddress(true);
			udpSocket.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void setOnReciveData(OnReciveData onReciveData) {
		this.onReciveData = onReciveData;
	}

	public void setData(String obj) {
		this.obj = obj;
	}

	public void setHost(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public void setTimeOut(int mTimeOut) {
		this.mTimeOut = mTimeOut;
		try {

			udpSocket.setSoTimeout(mTimeOut);

		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	

	public void sendData() {
		LogUtil.i("test11", "sendData");
		DatagramPacket pack;
		try {

			pack = new DatagramPacket(obj.getBytes(),
					obj.getBytes().length, InetAddress.getByName(ipaddr),
					DEFAULT_PORT);
			while (sendFlag) {

				udpSocket.send(pack);
				LogUtil.v("udp", "send  →"+obj);
				Thread.sleep(30 * 1000);
				// Before each resend the request is parsed as ReqEntity, given a new message id
				// from Utils.getMsgId and serialized again, while the first send uses obj as
				// given. obj must therefore parse to an entity that has a header.
				ReqEntity regResp=gson.fromJson(obj, ReqEntity.class);
				Header header=regResp.getHeader();
				header.setMsg_id(Utils.getMsgId());
				setData(gson.toJson(regResp));
				pack.setData(obj.getBytes());
				pack.setLength(obj.getBytes().length);
			}

		} catch (SocketException e) {
			// A receive timeout ends the receiver, whose finally closes the shared socket; the
			// sender's next send then throws SocketException and reports TIMEOUT.
			e.printStackTrace();
			onReciveData.onReciveData(E_TYPE_UDP.TIMEOUT, null);
		} catch (IOException e) {

			e.printStackTrace();
			onReciveData.onReciveData(E_TYPE_UDP.ERROR, null);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

	}

	public void reciveData() {
		LogUtil.i("test11", "reciveData");
		String data;
		try {

			while (reciveFlag) {

				// A datagram longer than 256 bytes is cut to the buffer size.
				byte[] data1 = new byte[256];
				udpPacket = new DatagramPacket(data1, data1.length);
				LogUtil.v("udp", "接收阻塞");
				udpSocket.receive(udpPacket);
				LogUtil.v("udp", "接收到数据");
				if (udpPacket.getLength() != 0) {
					// The whole buffer is decoded, not only getLength bytes, and trim drops the
					// trailing zero chars: a 10-byte reply leaves 246 NULs, and trim removes them.
					// Backslashes are then stripped from the text.
					data = new String(udpPacket.getData(), "utf8").trim();
					data = data.replace("\\", "");
					LogUtil.v("udp", data);
					onReciveData.onReciveData(E_TYPE_UDP.OK, data);
				} else {
					onReciveData.onReciveData(E_TYPE_UDP.ERROR, null);
				}

			}

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		finally{
			udpSocket.close();
			LogUtil.e("udp", "SOCKET CLosed!!!!");
		}
	}

	public void setCurrentUDP(E_TYPE_UDP currentUDP) {
		this.currentUDP = currentUDP;
	}

	public void stopUDP() {
		// The flags are checked only between iterations. The sender may still sleep up to 30 s;
		// closing the socket ends a receive that is still blocked.
		reciveFlag = false;
		sendFlag = false;
		udpSocket.close();
	}

	public void start() {
		reciveFlag = true;
		sendFlag = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				sendData();
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				reciveData();
			}
		}).start();
	}

}
