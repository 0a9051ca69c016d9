/*
 * Sends one line of text to a host over TCP and waits on a background thread for a single reply.
 * Callers set the address and the data with the setters, then call startConnect, whose thread runs
 * run(): it connects, writes the data, and polls for input until a non-empty read arrives, which
 * goes to the OnReciveData callback as OK. Failures reach the handler as empty messages: 973 when
 * connecting or sending throws, 971 when the socket is gone before a read, and 963 when the polls
 * run out. isError serves both as the error mark and as the loop's stop flag.
 */
package com.meldelin.app.ivycamera.net;

import android.os.Handler;

import com.meldelin.creative.library.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class TcpTools implements Runnable {

	public interface OnReciveData {
		public abstract void onReciveData(E_TYPE_TCP type, String Data);
	}

	public enum E_TYPE_TCP {
		TCPSEND,
		TCPRECIEVE,
		OK,
		TIMEOUT,
		ERROR;
	}

	private OnReciveData onReciveData;
	private String mSendData;
	private String mReceiveData;
	private BufferedReader mReader;
	private PrintWriter mWriter;
	private SocketAddress mSocketAddr;
	private Socket mSocket;
	private Thread mThread;
	public static final int DEFAULT_PORT = 3301;
	private boolean isError;
	private int ReceiveeNum = 0;
	private Handler tcpHandler;

	public TcpTools(OnReciveData onReciveData, Handler writeHandler) {
		this.onReciveData = onReciveData;
		this.tcpHandler = writeHandler;
	}

	public SocketAddress getmSocketAddr() {
		return mSocketAddr;
	}

	public void setmSocketAddr(String host) {
		mSocketAddr = new InetSocketAddress(host, DEFAULT_PORT);
	}

	public void setmSocketAddr(String host, int port) {
		mSocketAddr = new InetSocketAddress(host, port);
	}

	public String getmSendData() {
		return mSendData;
	}

	public void setmSendData(String mSendData) {
		this.mSendData = mSendData;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	/**
	 * Resets the counter and the error flag, but starts a thread only if none is alive; a thread
	 * that is still running carries on with the fresh counter.
	 */
	public synchronized void startConnect() {
		ReceiveeNum = 0;
		LogUtil.d("AddDeviceByMDNSPage2", "startConnect()");
		isError = false;
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread(this);
			mThread.setPriority(Thread.MAX_PRIORITY);
			mThread.start();
		}
	}

	private boolean initConnect() {
		LogUtil.d("AddDeviceByMDNSPage2", "initConnect()");
		try {
			synchronized (this) {
				mSocket = new Socket();
				// Connect gives up after 5 s, and each later read blocks at most 20 s before
				// timing out.
				mSocket.connect(mSocketAddr, 5000);
				mSocket.setSoTimeout(20000);
				mReader = new BufferedReader(new InputStreamReader(
						mSocket.getInputStream()));
				mWriter = new PrintWriter(new OutputStreamWriter(
						mSocket.getOutputStream()), true);
			}
			// With no data set, or with isError already true, initConnect returns false and run
			// closes the socket without any message to the handler.
			if (mSendData != null && !isError) {
				LogUtil.i("send", mSendData);
				if (sendDataTmp(mSendData)) {
					mSendData = null;
					return true;
				}

			}
		} catch (Exception e) {
			isError = true;
			e.printStackTrace();
			// Other failures wait 5 s before posting 973; a timeout posts it at once.
			if (!(e instanceof SocketTimeoutException)) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {

					e.printStackTrace();
				}
			}
			tcpHandler.sendEmptyMessage(973);
		}

		return false;

	}

	private boolean sendDataTmp(String sendData) {
		LogUtil.d("AddDeviceByMDNSPage2", "sendDataTmp");
		if (mSocket != null && mSocket.isConnected()
				&& !mSocket.isOutputShutdown()) {
			// println ends the text with the line separator, and PrintWriter does not throw on
			// write errors, so this returns true whenever the socket looks connected and open for
			// output.
			mWriter.println(sendData);
			mWriter.flush();
			LogUtil.d("AddDeviceByMDNSPage2", sendData + "\r\n" + "数据发送成功");
			return true;
		}

		return false;
	}

	@Override
	public void run() {
		if (initConnect()) {
			try {
				while (!isError) {
					// Counts 0 through 20 allow 21 reads. Each round can block up to 20 s in the
					// read and then sleeps 1 s, so with no reply 963 is posted on the 22nd round.
					if (ReceiveeNum <= 20) {
						receiveData();
						Thread.sleep(1000);
					} else {
						isError = true;
						tcpHandler.sendEmptyMessage(963);
					}
					ReceiveeNum++;
				}

			} catch (InterruptedException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		close();
	}

	private void receiveData() throws IOException {
		LogUtil.d("AddDeviceByMDNSPage2", "receiveData()");
		if (mSocket != null && mSocket.isConnected()) {
			mReceiveData = readData();
			// A non-empty read is taken as the whole reply: setting isError ends the loop, and the
			// text goes to the callback before run closes the socket.
			if (mReceiveData.length() > 0) {
				isError = true;
				LogUtil.d("AddDeviceByMDNSPage2", "receiveData()" + "成功");
				onReciveData.onReciveData(E_TYPE_TCP.OK, mReceiveData);
				LogUtil.d("AddDeviceByMDNSPage2", mReceiveData);
				return;

			}

		} else {
			LogUtil.d("AddDeviceByMDNSPage2", "receiveData()中socket为空或断开连接");
			tcpHandler.sendEmptyMessage(971);
			isError = true;
		}

	}

	private String readData() throws IOException {
		char[] buf = new char[1024];
		int len = 0;
		String s = "";
		// A single read takes at most 1024 chars. End of stream (-1) and a read that times out
		// yield "", so polling continues.
		try {
			if ((len = mReader.read(buf)) > 0)
				s = new String(buf, 0, len);
		} catch (SocketTimeoutException e) {
			LogUtil.d("AddDeviceByMDNSPage2", "readData() timeout");
		}

		return s;
	}

	public synchronized void close() {
		// Setting isError first stops the polling loop; each shutdown and close has its own try,
		// so one failure does not skip the rest.
		isError = true;
		if (mSocket != null) {
			try {
				mSocket.shutdownOutput();
			} catch (IOException e1) {

				e1.printStackTrace();
			}
			try {
				mSocket.shutdownInput();
			} catch (IOException e1) {

				e1.printStackTrace();
			}
		}

		if (mReader != null)
			try {
				mReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		if (mWriter != null)
			try {
				mWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (mSocket != null)
			try {
				mSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

}
