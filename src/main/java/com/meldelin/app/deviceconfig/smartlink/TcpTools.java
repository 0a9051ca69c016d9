package com.meldelin.app.deviceconfig.smartlink;

import android.text.TextUtils;

import com.meldelin.app.ivycamera.MySharedPreference;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP client of the smart-link bind. On its own thread it connects to the camera at the address
 * of setting KEY_HOST (default 192.168.1.1, the camera's access point) on port 3301, sends the
 * data as one line and hands the first reply to the listener as OK; a failed connect or an empty
 * reply gives ERROR, no reply within 20 s gives TIMEOUT.
 */
public class TcpTools implements Runnable {

	public enum E_TYPE_TCP {
		OK,
		TIMEOUT,
		ERROR
	}

	public interface OnReciveDataListener {
		void onReciveData(E_TYPE_TCP type, String data);
	}

	public static final String KEY_HOST = "camera_ap_ip";
	public static final String DEFAULT_HOST = "192.168.1.1";
	public static final int PORT = 3301;

	private OnReciveDataListener listener;
	private String sendData;

	public void setOnReciveDataListener(OnReciveDataListener listener) {
		this.listener = listener;
	}

	public void setSendData(String sendData) {
		this.sendData = sendData;
	}

	public void startConnect() {
		new Thread(this, "smartlink-tcp").start();
	}

	@Override
	public void run() {
		String host = MySharedPreference.getInstance().getStringValue(KEY_HOST);
		if (TextUtils.isEmpty(host)) {
			host = DEFAULT_HOST;
		}
		Socket socket = new Socket();
		E_TYPE_TCP type = E_TYPE_TCP.ERROR;
		String reply = null;
		try {
			socket.connect(new InetSocketAddress(host, PORT), 5000);
			socket.setSoTimeout(20000);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
			writer.println(sendData);
			Reader reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
			char[] buf = new char[1024];
			int len = reader.read(buf);
			if (len > 0) {
				type = E_TYPE_TCP.OK;
				reply = new String(buf, 0, len);
			}
		} catch (SocketTimeoutException e) {
			type = E_TYPE_TCP.TIMEOUT;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		listener.onReciveData(type, reply);
	}
}
