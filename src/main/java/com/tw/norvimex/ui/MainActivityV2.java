/*
 * Opens a peer-to-peer tunnel to one fixed device UID and downloads a single fixed file through it
 * on a background thread. download2() calls reLoad2(), which destroys any earlier client and
 * agent, creates new ones, connects by UID, picks a free local port and maps it to REMOTE_PORT on
 * the device; the client is then pointed at that local port and downloads with a StatusListener
 * that drives download_bar2. Status strings from the worker go through sendMsg() to msgHandler,
 * which shows a toast and prepends the text to tvInfo.
 */
package com.tw.norvimex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.norvimex.P2PClientApis;
import com.tw.norvimex.NorviMexAgentV2;
import com.meldelin.app.ivycamera.R;
import com.meldelin.creative.library.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.util.Random;

public class MainActivityV2 extends Activity {

	private static final String TAG = MainActivityV2.class.getSimpleName();

	private static final String tunnelUserName = "Tutk.com";
	private static final String tunnelPassword = "TUNNEL_PASSWORD";
	private static final String UID2 = "DEVICE_UID_PLACEHOLDER";

	private static final int REMOTE_PORT = 5959;
	private int mPort2;
	private NorviMexAgentV2 mAgent2;
	private P2PClientApis mP2PClient2;

	ImageView thumbImage;
	ProgressBar download_bar2;
	private TextView tvInfo;
	StatusListener download_listener1 = new StatusListener();
	StatusListener download_listener2 = new StatusListener();

	/**
	 * Built when the activity object is created on the main thread, so handleMessage runs there
	 * even when sendMsg is called from the download thread; each new line goes above the older
	 * ones.
	 */
	private Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			showMessage("" + msg.obj);
			tvInfo.setText(msg.obj + "\n" + tvInfo.getText());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);

		findView();
	}

	/**
	 * Synchronized so two download threads cannot tear down and rebuild the client and agent at
	 * the same time.
	 */
	public synchronized void reLoad2(String uid) {
		log("reLoad2 begin, uid:  " + uid);

		if (null != mP2PClient2) {
			mP2PClient2.destroy();
		}
		mP2PClient2 = new P2PClientApis();

		if (null != mAgent2) {
			mAgent2.destroy();
		}
		mAgent2 = new NorviMexAgentV2(tunnelUserName,
				tunnelPassword);

		// A negative result means the connection failed, and the method stops before a port is
		// picked or mapped.
		int result = connect2(null);
		sendMsg("connect2: " + result);
		if (result < 0) {
			log("connect2 fail, return;");
			return;
		}

		// The port is only probed and already closed again, so mapByUID can use it as the local
		// end of the mapping.
		mPort2 = getLocalRandomPort();
		result = mAgent2.mapByUID(UID2, mPort2, REMOTE_PORT);
		sendMsg("connect2 is ok, mapByUID: " + result);
		log("map: " + result);

	}

	private void findView() {
		thumbImage = (ImageView) findViewById(R.string.ssdk_oks_multi_share);
		download_bar2 = (ProgressBar) findViewById(R.string.pull_to_refresh_refreshing_label);
		tvInfo = (TextView) findViewById(R.string.pull_to_refresh_from_bottom_pull_label);

	}

	public void download2(View v) throws UnsupportedEncodingException {
		new Thread() {
			@Override
			public void run() {
				reLoad2(UID2);
				download_listener2
						.setProgressBar(download_bar2);
				// Must follow reLoad2, since mPort2 is only set there.
				mP2PClient2.setmServerPort(mPort2);
				mP2PClient2.download("/ipc-picture/kk.png",
						"/sdcard/aaaa-test.jpg", 11516077L, 0L, download_listener2);
			}
		}.start();
	}


	public void download2_pause(View v) {

		download_listener2.stop();

	}

	private void sendMsg(String msg) {
		// Message.obtain(handler) takes a pooled message with its target already set to
		// msgHandler.
		Message request = Message.obtain(msgHandler);
		request.obj = msg;
		msgHandler.sendMessage(request);
	}

	public int connect2(View v) {
		int result = mAgent2.connectByUID(UID2);
		log("connect: " + result);

		return result;
	}

	private void log(String msg) {
		LogUtil.d(TAG, msg);
	}

	// Probes up to 10 random ports and returns one that could be bound, or -1.
	private int getLocalRandomPort() {
		int count = 0;

		Random r = new Random();

		int result = -1;
		ServerSocket server = null;

		while (count++ < 10) {
			// Ports are drawn from 10240 to 60239; the first one a ServerSocket can bind is closed
			// again and returned, and a failed close also gives -1.
			int tmpPort = r.nextInt(50000) + 10240;

			try {
				server = new ServerSocket(tmpPort);
				result = tmpPort;
			} catch (Exception e) {
				result = -1;
				LogUtil.w(TAG, "Random port fail, retry, port: " + tmpPort);
				continue;
			}
			break;
		}

		if (-1 == result) {
			if (null != server) {
				try {
					server.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		int resultPort = result;

		if (null != server && !server.isClosed()) {
			try {
				server.close();
			} catch (Exception e) {
				resultPort = -1;
				LogUtil.w(TAG, "getLocalRandomPort server close fail.");
			}
		}

		log("getLocalRandomPort end, resultPort:" + resultPort);
		return resultPort;
	}

	protected void showMessage(String msg) {
		showMessage(msg, false);
	}

	protected void showMessage(String msg, boolean isLongTimeDisplay) {
		Toast.makeText(this, msg, isLongTimeDisplay ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT).show();
	}
}
