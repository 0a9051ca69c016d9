/*
 * Sends one text message over UDP from a worker thread, resending it every half second until a
 * reply arrives, an error occurs or the time or try limit runs out, and reports the outcome
 * through Listener. The send thread starts a second thread that listens on the same socket after
 * the first packet goes out. Both threads share mSendFlag and communicationFinished, and both
 * check the flag under finishLock before calling back, so the listener is called at most once.
 */
package com.meldelin.app.ivycamera.net;

import android.os.SystemClock;
import android.util.Log;

import com.meldelin.creative.library.util.ThreadUtil;
import com.meldelin.creative.library.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

public class UdpToolsForOnce {
	private static final String TAG = UdpToolsForOnce.class.getSimpleName();

	public interface Listener {
		// state : -1,网络超时，没有成功；-2，出错;0,成功
		void onResult(int state, String result);
	}

	private DatagramSocket udpSocket;
	/**
	 * Keeps both the send loop and the receive loop running; it is cleared when the exchange ends
	 * or close() is called.
	 */
	private boolean mSendFlag = true;
	private Listener listener;
	private DatagramPacket packet;
	/**
	 * Read and set only under finishLock; once true, any later result is dropped.
	 */
	private Boolean communicationFinished = false;
	private final Object finishLock = new Object();

	private long startTime;
	/**
	 * Counts sends; it is never reset, so the receive thread is started only on the first send.
	 */
	private int tryCount = 0;
	// ========Constance================
	public static final int TOTAL_TIME_OUT = 3 * 1000;
	public static final int EACH_TIME_OUT = 1 * 1000;
	/**
	 * At one send per half second, TOTAL_TIME_OUT usually ends the loop first, after about seven
	 * sends (3500 ms > 3000 ms), before ten tries are reached.
	 */
	public static final int MAX_TRY_COUNT = 10;
	public static final int STATE_SUCCESS = 0;
	public static final int STATE_ERROR = -2;
	public static final int STATE_TIME_OUT = -1;

	public UdpToolsForOnce() {
		try {
			udpSocket = new DatagramSocket();

		} catch (SocketException e) {
			e.printStackTrace();
		}

	}

	public void sendMessage(final String msg, final SocketAddress address,
			Listener listener) {
		LogUtil.d("hhhh", msg);
		this.listener = listener;
		// A null or empty message is reported as STATE_ERROR at once and nothing is sent.
		if (msg == null || "".equals(msg)) {
			endCommuncation(STATE_ERROR, null);
			return;
		}
		mSendFlag = true;
		sendData(msg, address);
	}

	private void sendData(final String msg, final SocketAddress address) {

		ThreadUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The receive thread also measures its timeout from this start time.
				startTime = System.currentTimeMillis();
				byte[] datas = msg.getBytes();

				while (mSendFlag) {
					tryCount++;
					try {
						packet = new DatagramPacket(datas, datas.length,
								address);

						udpSocket.send(packet);

						Log.i(TAG, "to:" + address + "--->" + "msg:" + msg
								+ "-->tryCount:" + tryCount);

						if (tryCount == 1) {
							startReciveData();
						}

						// Sleeping 500 ms between sends sets the resend rate.
						SystemClock.sleep(EACH_TIME_OUT / 2);

					} catch (SocketException e) {
						e.printStackTrace();

						UdpToolsForOnce.this.endCommuncation(STATE_ERROR, null);

					} catch (IOException e) {
						e.printStackTrace();

						UdpToolsForOnce.this.endCommuncation(STATE_ERROR, null);
					}

					synchronized (finishLock) {
						if (communicationFinished) {
							break;
						}

						// The loop keeps resending only while both the time limit and the try
						// limit hold; otherwise it reports STATE_TIME_OUT here under the same lock
						// that endCommuncation uses.
						if ((System.currentTimeMillis() - startTime <= TOTAL_TIME_OUT)
								&& tryCount != MAX_TRY_COUNT) {
							continue;
						}
						mSendFlag = false;
						communicationFinished = true;
						listener.onResult(STATE_TIME_OUT, null);

					}
					break;

				}

			}
		});

	}

	private void startReciveData() {
		ThreadUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				while (mSendFlag) {
					byte[] datas = new byte[1024];
					DatagramPacket datagramPacket = new DatagramPacket(datas, 1024);
					try {
						// Blocks until a datagram arrives; close() closes the socket, which makes
						// this throw, and that later call to endCommuncation does nothing if a
						// result was already given.
						udpSocket.receive(datagramPacket);

						// A reply that arrives after three seconds is reported as a timeout rather
						// than a success.
						if (System.currentTimeMillis() - startTime > TOTAL_TIME_OUT) {
							endCommuncation(STATE_TIME_OUT, null);
							continue;
						}
						String result;

						// The whole 1024-byte buffer is decoded, so trim() is what strips the
						// unused trailing zero characters.
						result = new String(datagramPacket.getData(), "utf8").trim();
						result = result.replace("\\", "");

						Log.i(TAG, "recived:" + result);
						endCommuncation(STATE_SUCCESS, result);

					} catch (IOException e) {
						e.printStackTrace();
						endCommuncation(STATE_ERROR, null);
					}
				}
			}
		});
	}

	private void endCommuncation(int state, String result) {
		synchronized (finishLock) {
			if (communicationFinished) {
				return;
			}

			Log.i(TAG, "communication finished:" + state + ",result:" + result);

			// 只回调一次，并停止发送与接收
			communicationFinished = true;
			mSendFlag = false;
			listener.onResult(state, result);
		}
	}

	public void close() {
		mSendFlag = false;
		if (udpSocket != null) {
			if (!udpSocket.isClosed()) {
				udpSocket.close();
			}
		}
	}

}
