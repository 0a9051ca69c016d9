/*
 * Adds a camera to the user's account in three steps. A scanned code gives the device ID, the
 * phone's Wi-Fi name and password are sent to the camera over the camera's own access point, and
 * the camera is then found on the home network by mDNS and bound over TCP. A Timer task scans for
 * an access point named after the device ID, joins it with blocking polling loops, sends the
 * network profile and switches back to the saved network. Worker threads report progress by
 * posting HandlerWhat codes to myHandler, which updates the UI, restarts discovery every 5 s while
 * tryTimes holds, and ends the flow. Flags shared across these threads decide which loops
 * continue, and dismissing the wait dialog resets them.
 */
package com.meldelin.app.ivycamera.layer2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldelin.app.deviceconfig.smartlink.ConfigDeviceManager;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.WaitDialog2;
import com.meldelin.app.ivycamera.entity.Body;
import com.meldelin.app.ivycamera.entity.Header;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.layer1.CameraPage;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.app.ivycamera.net.TcpTools;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.JsonFactory;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.zxing.CaptureActivity;
import com.meldelin.mdns.MdnsHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * As the mDNS callback, the page receives resolved services in onDiscoverService and stopped
 * searches in onStopDiscoverService.
 */
public class AddDeviceByMDNSPage2 extends NavigationPage implements
		MdnsHelper.IMdnsCallback {

	protected static final String TAG = AddDeviceByMDNSPage2.class
			.getSimpleName();
	/**
	 * Self-repeating message code that restarts discovery every 5 s; its value is kept apart from
	 * HandlerWhat's codes, which use 1, 2 and 961 upward.
	 */
	private static final int HANDLER_RESET_CONNECT =3;

	private ViewGroup root;

	private EditText etSSID;
	private TextView mTVDevId;
	private EditText etPWD;
	private Button btnConnect;

	/**
	 * Set on each connect tap and cleared when a matching device is resolved or the wait dialog is
	 * dismissed; while true, HANDLER_RESET_CONNECT keeps rescheduling itself and onDiscoverService
	 * may start a bind, so later resolutions do not start another one.
	 */
	private boolean tryTimes = true;
	/**
	 * Set before the wait dialog is dismissed on the finishing paths, so the dialog's dismiss
	 * listener skips the help prompt.
	 */
	private boolean isAddSuccess = false;
	/**
	 * Stops the scan timer task and its callback; set on destroy, on dialog dismissal and on
	 * timeout, and cleared on each connect tap.
	 */
	public boolean isDestory = false;

	private WifiUtils mWifiUtils = null;
	private ImageButton mClearInput;
	private boolean mShowPwd = false;

	private MdnsHelper mHelper;
	private CustomDialog mHelpDialog;

	/**
	 * Counts TCP_CONNECTION_FAIL retries for one tap; reset in onClick, it allows retries at
	 * counts 0 to 10, so the twelfth failure shows the error.
	 */
	private int TCPConnectNum = 0;

	/**
	 * While true, network changes reload the saved password for the new network; cleared once
	 * connecting starts so joining the camera's access point does not overwrite the field, and set
	 * again on dialog dismissal.
	 */
	private boolean mNeedChangePwd = true;
	/**
	 * Port appended to the server address in the profile sent to the camera.
	 */
	private int mDevicePort = GlobalConstants.DeviceConstant.DEVICE_SERVER_TCP_PORT;
	/**
	 * Bind retries after an unrecognised result code; reset to 0 in startConnectDevice and capped
	 * at 10.
	 */
	private int mBindCount = 0;

	/**
	 * Receives the progress codes posted by the Timer task, the TCP callbacks and discovery, so
	 * that view changes happen on the handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HandlerWhat.HANDLER_EXIT_SMART_CONNECT:
				// Posted 2 s after initContent to initialise the mDNS helper.
				mHelper.init();
				break;

			case HandlerWhat.HANDLER_CANCLE_MDNS:
				mHelper.stopDiscover();
				break;
			case HandlerWhat.HAD_LINK_NET:
				LogUtil.d(TAG, "Camera已经在当前列表中");
				// isAddSuccess must be set before the dialog is dismissed, so its dismiss listener
				// does not show the help prompt.
				isAddSuccess = true;
				cancleWaitDialog();
				clickBackBtn();
				showMessage(getString(R.string.camera_already_exists_in_the_list));
				break;
			case HandlerWhat.WIFI_IS_ENABLE:
				LogUtil.d(TAG, "wifi没打开");
				showMessage(getString(R.string.current_wifi_unavailable));

				break;
			case HandlerWhat.CONNECT_WIFI_FAIL:
				LogUtil.d(TAG, "连接Wifi失败");
				showMessage(getString(R.string.connect_wifi_failed));
				break;
			case HandlerWhat.CONNECT_WIFI_SUCCESS:
				LogUtil.d(TAG, "发送数据成功");
				showMessage(getString(R.string.send_data_success));
				break;
			case HandlerWhat.SEARCH_CAMERA_AP_FAIL:
				LogUtil.d(TAG, "没有搜索到CameraAP");
				showMessage(getString(R.string.search_cameraAp_fail));
				// Only while the tap is still active: restart discovery now and start the 5 s
				// reset loop.
				if (tryTimes) {
					resetService();
					myHandler.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, 5 * 1000);
				}
				break;
			case HandlerWhat.TRY_CONNECT_CAMERA:
				LogUtil.d(TAG, "正在尝试连接Camera");
				showMessage(getString(R.string.try_connect_camera));
				break;
			case HandlerWhat.CONNECT_WIFI_TO_BACK_FAIL:
				LogUtil.d(TAG, "切回原来AP错误");
				cancleWaitDialog();
				showMessage(getString(R.string.connect_ap_failed));
				break;
			case HandlerWhat.CONNECT_WIFI_TO_BACK_SUCCESS: {
				LogUtil.d(TAG, "切回原来AP成功");
				showMessage(getString(R.string.connect_ap_success));
				// Back on the home network: look for the camera's service and keep restarting
				// discovery every 5 s until it is resolved or tryTimes is cleared.
				mHelper.startDiscover("_ipc_http._tcp");
				myHandler.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, 5 * 1000);
				break;
			}
			case HandlerWhat.CONNECT_CAMERA_SUCCESS:
				LogUtil.d(TAG, "连接CameraAp成功");
				showMessage(getString(R.string.connect_cameraap_success));
				break;
			case HandlerWhat.SEND_DATA_SUCCESS:
				LogUtil.d(TAG, "发送连接数据成功");
				showMessage(getString(R.string.send_connect_data_success));
				break;
			case HandlerWhat.CONNECT_CAMERA_FAIL:
				LogUtil.d(TAG, "连接CameraAp失败");
				showMessage(getString(R.string.connect_cameraap_fail));
				cancleWaitDialog();

				break;
			case HandlerWhat.SEND_DATA_TO_SERVICE:
				LogUtil.d(TAG, "发送连接数据给Camera");
				showMessage(getString(R.string.send_data_to_service));
				break;
			case HandlerWhat.HANDLER_BIND_SUCCESS:
				isAddSuccess = true;
				LogUtil.d(TAG, "绑定成功");
				// Set before stopService so that onStopDiscoverService, if it follows,
				// uninitialises the helper instead of restarting discovery.
				isExitSmartConnect = true;
				stopService();
				cancleWaitDialog();
				clickBackBtn();
				break;
			case HandlerWhat.HANDLER_BIND_FAIL:
				LogUtil.d(TAG, "绑定失败");
				cancleWaitDialog();
				stopService();
				showMessage(getString(R.string.bind_fail));
				break;
			case HandlerWhat.HANDLER_DIALOG_SHOW:
				mWaitDialog2.show();
				break;
			case HandlerWhat.HANDLER_DIALOG_DISMISS:
				cancleWaitDialog();

				break;
			case HandlerWhat.TCP_RECEIVER_NUM_TIMEOUT:
				showMessage(getString(R.string.bind_timeout));
				cancleWaitDialog();
				break;
			case HandlerWhat.HAD_BEEN_BIND:
				// The owner string comes from the bind reply's body and is put into the message
				// bundle by responseTCPBind.
				LogUtil.d(
						TAG,
						"设备已被("
								+ msg.getData().getString("owner")
								+ ")用户绑定");
				isAddSuccess = true;
				cancleWaitDialog();
				isExitSmartConnect = true;
				stopService();
				clickBackBtn();
				showMessage(
						String.format(
								getString(R.string.device_had_been_bind),
								msg.getData().getString("owner")), true);
				break;
			case HandlerWhat.HANDLER_TIMEOUT_ON_BACK:
				LogUtil.d(TAG, "超时绑定失败");
				// Posted 120 s after the connect tap; setting isDestory makes the scan timer
				// cancel itself on its next run.
				isDestory = true;
				cancleWaitDialog();
				stopService();
				showMessage(getString(R.string.bind_timeout));
				break;
			case HandlerWhat.TCP_INTERRUPT:
				LogUtil.d(TAG, "TCP连接中断");
				cancleWaitDialog();
				showMessage(getString(R.string.tcp_connect_interrupt));
				break;
			case HandlerWhat.TCP_CONNECTION_FAIL:
				LogUtil.d(TAG, "HandlerWhat.TCP_CONNECTION_FAIL");
				// With a resolved address the bind is resent; without one, discovery is restarted
				// so that onDiscoverService can supply the address.
				if (TCPConnectNum <= 10) {
					TCPConnectNum++;
					if (!TextUtils.isEmpty(mBindIPAddr)) {
						sendTCPBind(mBindIPAddr);
					} else {
						mHelper.stopDiscover();
						mHelper.startDiscover("_ipc_http._tcp");
					}
				} else {
					LogUtil.d(TAG, "TCP连接失败");
					cancleWaitDialog();
					showMessage(getString(R.string.tcp_connect_fail));
				}
				break;
			case HANDLER_RESET_CONNECT:
				LogUtil.d(TAG, "Try reset service" + ", tryTimes: " + tryTimes);
				// The loop ends once tryTimes is false; onDiscoverService also removes any pending
				// copy.
				if (tryTimes) {
					resetService();
					this.sendEmptyMessageDelayed(HANDLER_RESET_CONNECT, 5 * 1000);
				}
				break;
			default:
				break;
			}

		}
	};
	private WaitDialog2 mWaitDialog2;
	private String mDevId;
	private String mCurrentSSID;
	private String mSSID;// 下发的SSID

	private Timer mScanTimer;

	private TcpTools tcpTools;

	private String mBindIPAddr = "";

	/**
	 * Keeps the SSID field on the current network; the mDevId comparison skips the password reload
	 * while the phone is on the camera's access point, whose SSID equals the device ID.
	 */
	private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				mCurrentSSID= WifiUtils.getInstance().getCurrentSSID(mContext);
				etSSID.setText(mCurrentSSID);
				LogUtil.d(TAG, "devid:" + mDevId+",+mCurrentSSID:"+mCurrentSSID);
				if (mNeedChangePwd && !TextUtils.isEmpty(mDevId)
						&& !mDevId.equals(mCurrentSSID)) {
					String setPwd = MySharedPreference.getInstance()
							.getStringValue(mCurrentSSID);
					if (!TextUtils.isEmpty(setPwd)) {
						etPWD.setText(setPwd);
					} else {
						etPWD.setText("");
					}
				}
			}
		}
	};
	/**
	 * When true, the next discovery stop uninitialises the helper rather than restarting
	 * discovery.
	 */
	private boolean isExitSmartConnect = false;
	/**
	 * Set when a resolved service is empty, malformed or not this device; onStopDiscoverService
	 * then restarts discovery once and clears the flag.
	 */
	private boolean isRepeatDiscover;
	/**
	 * Security type sent to the camera: wep, wpa or none; onClick recomputes it from the scan
	 * results.
	 */
	String typeStr = "none";
	/**
	 * Home network config built in sendTCPConnectAP; connectWifi adds it when no saved config
	 * exists for mSSID.
	 */
	private WifiConfiguration wifiConfigSource = null;

	@Override
	public void initContent() {
		super.initContent();

		tvMiddleTitle.setText(R.string.addDevice);

		mWifiUtils = WifiUtils.getInstance();
		// The last accepted scan is kept under RESULTSTRQC, so a new page starts with the previous
		// device ID until a new code is read.
		String qrResult = MySharedPreference.getInstance().getStringValue("RESULTSTRQC");
		// The result is empty when no code was saved or the code lacks the expected shape.
		mDevId = getDeviceId(qrResult);
		LogUtil.d(TAG, "initContent, mDevId: " + mDevId);

		mMobile = MySharedPreference.getInstance().getStringValue("user_name");

		root = (ViewGroup) mLayoutInflater.inflate(
				R.layout.add_device_page, null);
		
		final InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(
                Context.INPUT_METHOD_SERVICE);

		// Tapping outside the inputs hides the soft keyboard.
		root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						imm.hideSoftInputFromWindow(
								root.getWindowToken(), 0);
					}
		});
		
		
		mContentLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mHelper = new MdnsHelper(this);

		// Helper initialisation is deferred by 2 s through the handler.
		myHandler.sendEmptyMessageDelayed(HandlerWhat.HANDLER_EXIT_SMART_CONNECT, 2 * 1000);

		mWaitDialog2 = new WaitDialog2(mContext);

		// Dismissal ends the attempt however it happens. It clears tryTimes so the reset loop
		// stops, sets isDestory so the scan timer stops, re-enables password reloading, cancels
		// the pending timeout, closes the TCP link and stops discovery. The help prompt appears
		// only when the device was not added.
		mWaitDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (!isAddSuccess) {
					mHelpDialog.show(0, getString(R.string.prompt),
							getString(R.string.add_device_help_prompt));

				}
				isRepeatDiscover = false;
				isDestory = true;
				tryTimes = false;
				mNeedChangePwd = true;
				myHandler.removeMessages(HandlerWhat.HANDLER_TIMEOUT_ON_BACK);
				if (tcpTools != null) {
					tcpTools.close();
				}
				myHandler.sendEmptyMessage(HandlerWhat.HANDLER_CANCLE_MDNS);
			}
		});

		isExitSmartConnect = false;
		isRepeatDiscover = false;

		initUI(root);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mHelper.stopDiscover();
				clickBackBtn();

			}
		});
		// Opens the code scanner at once; the result returns through onActivityResult with request
		// code 5.
		Intent intent = new Intent(mContext, CaptureActivity.class);
		getActivity().startActivityForResult(intent, 5);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered in onDestroy.
		getActivity().registerReceiver(networkChangeReceiver, filter);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanned code must contain 00010002 and must parse into a device ID and a type equal
		// to that value; otherwise the connect button is made unclickable and an error is shown.
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				String resultStrQC = data.getExtras().getString("result");
				if (!resultStrQC.contains("00010002")) {
					mTVDevId.setTextColor(Color.RED);
					mTVDevId.setText(getString(R.string.code_is_erroe_please_retry));
					btnConnect.setClickable(false);
				} else {
					// Saved before parsing, so the next page start reads this code in initContent.
					MySharedPreference.getInstance().setStringValue("RESULTSTRQC", resultStrQC);
					
					// On success, getDeviceId also assigns mDevId, which the success text below
					// reads.
					String newDevID = getDeviceId(resultStrQC);
					if (TextUtils.isEmpty(newDevID)) {
						mTVDevId.setTextColor(Color.RED);
						mTVDevId.setText(getString(R.string.fail_please_retry));
						btnConnect.setClickable(false);
					} else {
						// For example, id:ABC,type:00010002 gives ID ABC and a matching type; a
						// code with more than one comma fails getDeviceType.
						if (getDeviceType(resultStrQC) != null
								&& "00010002".equals(getDeviceType(resultStrQC))) {
							mTVDevId.setTextColor(Color.WHITE);
							mTVDevId.setText(String.format(getString(R.string.device_id),mDevId));
							btnConnect.setClickable(true);
						} else {
							mTVDevId.setTextColor(Color.RED);
							mTVDevId.setText(getString(R.string.code_is_erroe_please_retry));
							btnConnect.setClickable(false);
						}
					}
				}

			} else {
				// Cancelling the scanner closes the page and asks the user to scan a code.
				clickBackBtn();
				showMessage(getString(R.string.please_scan_cade_add_device));
			}
		}
	
	}

	/**
	 * Binds the form views, fills the SSID from the current network along with its saved password,
	 * and wires the connect and show-password buttons.
	 */
	private void initUI(ViewGroup root) {
		mHelpDialog = new CustomDialog(mContext);
		mHelpDialog
				.setOnCustomClickListener(new com.meldelin.app.ivycamera.CustomDialog.OnCustomClickListener() {

					@Override
					public void onCustomClick(int id, boolean ok) {
					}
				});

		mClearInput = (ImageButton) root.findViewById(R.id.ib_clear_pwd);
		etSSID = (EditText) root.findViewById(R.id.etSSID);
		mCurrentSSID = WifiUtils.getInstance().getCurrentSSID(mContext);
		
	
			// mSSID, the network sent to the camera, starts as the current network and is
			// refreshed from mCurrentSSID on each tap.
			mSSID= WifiUtils.getInstance().getCurrentSSID(mContext);

		

			etSSID.setText(mCurrentSSID);
		
		mTVDevId = (TextView) root.findViewById(R.id.tv_dev_id);

		etPWD = (EditText) root.findViewById(R.id.etPwd);
		etPWD.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mClearInput.setImageResource(R.drawable.pwd_cover);
		mShowPwd = false;

		String setPwd = MySharedPreference.getInstance().getStringValue(mCurrentSSID);
		if (!TextUtils.isEmpty(setPwd)) {
			etPWD.setText(setPwd);
		}

		if (mDevId != null && mDevId.length() > 0) {
			mTVDevId.setText(mDevId);
		}
		btnConnect = (Button) root.findViewById(R.id.btnConnect);
		btnConnect.setOnClickListener(this);

		mClearInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between hidden and visible password input and swaps the icon to match.
				if (!mShowPwd) {
					mShowPwd = mShowPwd ? false : true;
					etPWD.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mClearInput.setImageResource(R.drawable.pwd_show);
				} else {
					mShowPwd = mShowPwd ? false : true;
					etPWD.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mClearInput.setImageResource(R.drawable.pwd_cover);
				}
			}
		});

		
	}

	/**
	 * Validates the input, records the network's security type and password, then starts
	 * discovery, the access point scan and a 120 s timeout (200 × 600 ms).
	 */
	@Override
	public void onClick(View v) {
		// The network joined at tap time is the one sent to the camera and the one returned to
		// afterwards.
		mSSID=mCurrentSSID;
		
		TCPConnectNum = 0;

		switch (v.getId()) {
		case R.id.btnConnect:
			// An empty password passes only for an open network; a non-empty one needs at least 5
			// characters after trimming.
			if (TextUtils.isEmpty(etPWD.getText().toString().trim())) {
				if (WifiUtils.getInstance().getSecurity(mSSID) != WifiUtils.WifiCipherType.WIFICIPHER_NOPASS) {
					showMessage(getString(R.string.input_password_frist));
					return;
				}
			} else if (etPWD.getText().toString().trim().length() < 5) {
				showMessage(getString(R.string.pwd_length_not_enough));
				return;
			}

			if (TextUtils.isEmpty(mDevId)) {
				showMessage(getString(R.string.device_id_invalid), true);
				return;
			}

			if (!WifiUtils.getInstance().isWifiConnected()) {
				showMessage(getString(R.string.please_use_wifi_connect));
				return;
			}

			List<ScanResult> wifiList = mWifiUtils.getScanResult();

			// Defaults to wpa when the network is not in the scan list; otherwise the last
			// matching scan entry decides.
			typeStr = "wpa";

			for (ScanResult s : wifiList) {
				String resultAP = s.SSID;
				if (resultAP.equals(mSSID)) {
					WifiUtils.WifiCipherType type = mWifiUtils.getSecurity(s);

					switch (type) {
					case WIFICIPHER_WEP:
						typeStr = "wep";
						break;
					case WIFICIPHER_WPA:
						typeStr = "wpa";
						break;
					case WIFICIPHER_NOPASS:
						typeStr = "none";
						break;
					default:
						break;
					}
				}
			}

			tryTimes = true;
			isDestory = false;
			mWifiUtils.startScan();
			LogUtil.d(
					TAG,
					"start:"
							+ new Date().getTime()
							/ 1000);
			isAddSuccess = false;
			String password = etPWD.getText().toString().trim();
			// Stored under the SSID so that the receiver and initUI can refill it later.
			MySharedPreference.getInstance().setStringValue(mCurrentSSID,
					password);

			// Discovery starts at once and runs alongside the scan timer, so the camera can be
			// resolved without the access point step.
			mHelper.startDiscover("_ipc_http._tcp");
			// Cleared before the phone switches networks, so the connectivity receiver leaves the
			// password field alone.
			mNeedChangePwd = false;
			startConnectDevice(password);

			myHandler.sendEmptyMessageDelayed(HandlerWhat.HANDLER_TIMEOUT_ON_BACK,
					200 * 600);
			return;
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the scan timer, unregisters the receiver and closes the TCP link in the
		// background.
		isDestory = true;
		if (mScanTimer != null) {
			mScanTimer.cancel();
		}
		if (networkChangeReceiver != null) {
			getActivity().unregisterReceiver(networkChangeReceiver);
		}
		
		destroy();

		super.onDestroy();
	}

	@Override
	protected void clickBackBtn() {
		// Stops discovery and closes the TCP link, then returns with result code 100.
		stopService();
		destroy();
		Intent intent = new Intent();
		intent.setClass(getContext(), CameraPage.class);
		setResult(100);
		super.clickBackBtn();
		
	}

	


	private void destroy() {

		// Closes and clears tcpTools on an AsyncTask thread; close failures are only logged.
		new AsyncTask<Integer, Object, Object>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				LogUtil.d(TAG, "destroy begin.");
				try {
					if (tcpTools != null) {
						tcpTools.close();
						tcpTools = null;
					}
				} catch (Exception e) {
					LogUtil.w(TAG, "tcp close error.", e);
				}

				LogUtil.d(TAG, "destroy end.");
				return null;
			}
			
		}.execute();
	}
	private void stopService() {
		// Stops discovery on an AsyncTask thread rather than the caller's.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				LogUtil.d(TAG, "stopService()");
				mHelper.stopDiscover();
				return null;
			}
			
		}.execute();
	}

	/**
	 * Builds the ownership ADD request for mDevId. The user is identified by email when the saved
	 * user name contains @, and by mobile otherwise; body_len is sent as 0.
	 */
	private void sendTCPBind(String ip) {
		LogUtil.d(TAG, "sendTCPBind: " + ip); 
		Map<Object, Object> body = new HashMap<Object, Object>();
		String account = MySharedPreference.getInstance().getStringValue("user_name");
		if (account.contains("@")) { 
			body.put("email", account);
		} else {
			body.put("mobile", account);
		} 	
		Map<Object, Object> header = new HashMap<Object, Object>();
		header.put("msg_id", Utils.getMsgId());
		header.put("module", "dev_owner");
		header.put("action", "ADD");
		header.put("send_to", mDevId);
		header.put("body_len", "0");

		bindTCPDevice(mContext, body, header, ip);
	}
	
	// TCP
	private void bindTCPDevice(Context mContext, Map<Object, Object> body,
			Map<Object, Object> header, String ip) {
		LogUtil.d(TAG, "bindTCPBind: ");
		// One connection is kept at a time: any earlier one is closed before the new TcpTools
		// replaces it.
		if (tcpTools != null) {
			tcpTools.close();
		}
		tcpTools = new TcpTools(new TcpTools.OnReciveData() {

			@Override
			public void onReciveData(TcpTools.E_TYPE_TCP result, String jsondata) {
				LogUtil.d(TAG, "onReciveDate(), result: " + result
						+ ", jsondata: " + jsondata);
				// Only an OK result with data is handled; the connection is closed before parsing
				// so that a retry can open a new one.
				if (jsondata != null && result == TcpTools.E_TYPE_TCP.OK) {
					tcpTools.close(); 
					responseTCPBind(jsondata);
				}

			}

		}, myHandler);
		LogUtil.d(TAG, "bindTCPDevice, ip: " + ip + ", header: " + header
				+ ", body: " + body);
		tcpTools.setmSocketAddr(ip);
		tcpTools.setmSendData(JsonFactory.create(header, body));
		tcpTools.startConnect();
	}

	@Override
	public boolean onBackKey() {
		// Discovery is stopped here only when nothing was added; the success paths stop it
		// themselves.
		if (!isAddSuccess) {
			stopService();
		}
		return super.onBackKey();
		
	}
	
	
	/**
	 * Reads body.result_code and body.owner from the reply; a parse error leaves result empty,
	 * which falls into the retry branch.
	 */
	private void responseTCPBind(String jsonData) {
		LogUtil.d(TAG, "parseUDPBind: " + jsonData);
		String result = "";
		String owner = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONObject commandBody = jsonObject
					.getJSONObject("body");
			result = commandBody.optString("result_code");
			owner = commandBody.optString("owner");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Code 0 is success: other pages are told that the device list changed before the handler
		// finishes the page.
		if ("0".equalsIgnoreCase(result)) {
			isAddSuccess = true;
			getActivity()
					.sendBroadcast(
							new Intent(
									"com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));
			myHandler.sendEmptyMessage(HandlerWhat.HANDLER_BIND_SUCCESS);
		} else if ("10020031".equalsIgnoreCase(result)) { 
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("owner", owner);
			msg.setData(data);
			msg.what = HandlerWhat.HAD_BEEN_BIND;
			myHandler.sendMessage(msg);
		} else {
			// Any other code retries after 5 s, up to 10 times, using the address found by
			// discovery; the sleep blocks whichever thread delivered the reply.
			if (mBindCount < 10 && !TextUtils.isEmpty(mBindIPAddr)) {
				SystemClock.sleep(5*1000);
				mBindCount++;
				sendTCPBind(mBindIPAddr);
			} else {
				myHandler.sendEmptyMessage(HandlerWhat.HANDLER_BIND_FAIL);
			}
		}
	}

	/**
	 * Takes the part before the first comma and returns the text after its colon, so id:ABC,type:x
	 * gives ABC. No comma, no colon, or more than one colon returns an empty string. A successful
	 * parse also writes mDevId.
	 */
	public String getDeviceId(String qrResult) {
		LogUtil.d(TAG, "getDeviceId, result: " + qrResult);

		String deviceID = "";

		if (TextUtils.isEmpty(qrResult)) {
			deviceID = "";
		} else {

			if (qrResult.contains(",")) {
				String str = qrResult.split(",")[0];
				if (str.contains(":")) {
					String[] str1 = str.split(":");
					if (str1.length == 2) {
						mDevId = str1[1];
						deviceID = mDevId;
					} else {
						deviceID = "";
					}
				} else {
					deviceID = "";
				}
			} else {
				deviceID = "";
			}
		}
		return deviceID;
	}

	/**
	 * Needs exactly two comma-separated parts and returns the text after the colon in the second,
	 * so id:ABC,type:x gives x; any other shape returns an empty string, never null.
	 */
	public String getDeviceType(String qrResult) {

		String deviceType = "";

		if (TextUtils.isEmpty(qrResult)) {
			deviceType = "";
		} else {

			if (qrResult.contains(",")) {
				String[] dd = qrResult.split(",");
				if (dd.length==2) {
					String str = dd[1];
					if (str.contains(":")) {
						String[] str1 = str.split(":");
						if (str1.length == 2) {
							deviceType = str1[1]; 
						} else {
							deviceType = "";
						}
					} else {
						deviceType = "";
					}
				}else{
					deviceType ="";
				}
			
			} else {
				deviceType = "";
			}
		}
		return deviceType;
	}

	@Override
	public void onDiscoverService(String value) {
		LogUtil.d(TAG, "onDiscoverService:"
				+ new Date().getTime() / 1000);
		LogUtil.d(TAG, "onDeviceResolved: " + value);
		// Empty, malformed or foreign results set isRepeatDiscover, so the next discovery stop
		// restarts the search.
		if (TextUtils.isEmpty(value)) {
			LogUtil.w(TAG, "Response is null, skip.");
			this.isRepeatDiscover = true;
			return;
		}

		String[] arr = value.split(":");
		if (4 != arr.length) {
			LogUtil.w(TAG, "Response is invalidate, skip.");
			this.isRepeatDiscover = true;
			return;
		}

		try {
			String name = arr[0];
			String host = arr[2];

			if (mDevId != null && mDevId.equals(name)) {
				mBindIPAddr = arr[2];
				// A device already in the local list was added before; the page closes 2 s later
				// with that notice.
				LocalDBManagerImpl mDbManager = new LocalDBManagerImpl();
				List<DeviceInfo> info = mDbManager.getDeviceList();

				if (info != null) {
					for (DeviceInfo di : info) {
						if (mDevId.equals(di.getDev_id())) {
							LogUtil.d(TAG, "连网成功");
							isExitSmartConnect = true;
							stopService();
							myHandler.sendEmptyMessageDelayed(
									HandlerWhat.HAD_LINK_NET, 2000);
							return;
						}
					}
				}
				// The device is already on the home network, so the access point scan is no longer
				// needed.
				if (null != mScanTimer) {
					mScanTimer.cancel();
				}
				myHandler.sendEmptyMessage(HandlerWhat.HANDLER_MDNS_HAD_DISCOVER);
				mHelper.stopDiscover();
				myHandler.removeMessages(HANDLER_RESET_CONNECT);
				// tryTimes prevents a second bind when several resolutions arrive; it is cleared
				// whether or not the bind was sent.
				if (tryTimes) {
					sendTCPBind(host); 
				}
				tryTimes = false;
			} else {
				this.isRepeatDiscover = true;
				LogUtil.w(TAG, "DevId not validate, mDevId: " + mDevId);
			}

		} catch (Exception e) {
			LogUtil.e(TAG, "onDeviceResolved error.", e);
		}

	}

	/** 局域网服务丢失 */
	@Override
	public void onLostService(String value) {
	}

	@Override
	public void onStopDiscoverService() {
		// When the flow is finishing, the helper is released; otherwise a stop that follows a
		// rejected resolution restarts discovery once.
		if (isExitSmartConnect == true) {
			isRepeatDiscover = false;
			mHelper.uninit();
		}
		LogUtil.d(TAG,
				"onStopDiscoverService: start :" + this.isRepeatDiscover);
		if (isRepeatDiscover) {
			LogUtil.d(TAG, "onStopDiscoverService: isDistory ");

			isRepeatDiscover = false;
			mHelper.startDiscover("_ipc_http._tcp");
		}
		LogUtil.d(TAG, "onStopDiscoverService: end "
				+ this.isRepeatDiscover);
	}

	/**
	 * Rescans up to maxRepeatCount times and calls back as soon as the camera's access point
	 * appears, or unconditionally once the scans are used up. Scheduled with a 50 ms delay, a 3 s
	 * period and a maximum of 3, it scans at about 0, 3 and 6 s and calls back at about 9 s if
	 * nothing was seen.
	 */
	class ScannerTimer extends TimerTask {
		private CallBack callBack;
		private int maxRepeatCount = 0;
		private int repeatCount = 0;

		public ScannerTimer(int maxRepeatCount, CallBack callBack) {
			this.maxRepeatCount = maxRepeatCount;
			this.callBack = callBack;
			this.repeatCount = 0;
		}

		@Override
		public void run() {
			LogUtil.d(TAG, "ScannerTimer repeatCount" + repeatCount);
			// A dismissed or destroyed page cancels the task without calling back.
			if (isDestory) {
				cancel();

			} else {
				if (repeatCount < maxRepeatCount) {
					mWifiUtils.startScan();
					repeatCount++;
				} else {
					callBack.callMethod();
					cancel();
					return;
				}
				// Checked after every scan, so a found access point ends the wait early.
				if (checkCameraAP()) {
					callBack.callMethod();
					cancel();
				}

			}
		}
	}

	/**
	 * True when a scan result's SSID equals the device ID, which is how the camera's own access
	 * point is recognised.
	 */
	private boolean checkCameraAP() {
		List<ScanResult> wifiList = mWifiUtils.getScanResult();
		for (ScanResult s : wifiList) {
			String resultAP = s.SSID;
			if (mDevId != null && mDevId.equals(resultAP)) {
				LogUtil.d(TAG, "result_ap == " + resultAP);

				return true;
			}
		}

		return false;
	}

	/**
	 * Shows the wait dialog and schedules the scan task; its callback runs on the Timer thread and
	 * blocks there while switching networks.
	 */
	private void startConnectDevice(String password) {
		mBindCount = 0;
		LogUtil.d(TAG, "startConnectAndBindDevice begin.");
		mWaitDialog2.show();

		try {
			if (mScanTimer != null) {
				mScanTimer.cancel();
			}
			mScanTimer = new Timer();
			mScanTimer.schedule(new ScannerTimer(3, new CallBack() {

				@Override
				public void callMethod() {
					// The callback re-checks the scan because it also runs when the repeat limit
					// is reached without a hit.
					if (!isDestory) {
						// 查找有没有AP
						if (checkCameraAP()) {
							LogUtil.d(TAG, "checkCameraApsuccess");
							// 连接CameraAP
							myHandler
									.sendEmptyMessage(HandlerWhat.TRY_CONNECT_CAMERA);
							connectCameraAP();
							// Discovery is stopped while on the camera's network;
							// CONNECT_WIFI_TO_BACK_SUCCESS restarts it later.
							mHelper.stopDiscover();
							// 连接CameraAap成功
							if (mDevId
									.equals(mWifiUtils
											.getCurrentSSID(mContext))
									&& mWifiUtils.isWifiConnected()) {
								LogUtil.d(TAG, "connectCameraApsuccess");
								// 提示连接CameraAP成功
								myHandler
										.sendEmptyMessage(HandlerWhat.CONNECT_CAMERA_SUCCESS);

								String pwd = etPWD.getText().toString().trim();

								// Sends the home network credentials captured at tap time to the
								// camera.
								sendTCPConnectAP(mSSID, pwd, mDevId);

							} else {
								// 切回原来的AP
								connectAP();
								myHandler
										.sendEmptyMessage(HandlerWhat.CONNECT_CAMERA_FAIL);
								LogUtil.d(TAG, "connectCameraApfail");
							}
						} else {// 没有搜索到CameraAP

							myHandler
									.sendEmptyMessage(HandlerWhat.SEARCH_CAMERA_AP_FAIL);
							LogUtil.d(TAG, "checkCameraApfail");
						}
					}
				}
			}), 50, 3000);
		} catch (Exception e) {
			LogUtil.d(TAG, "startDiscoveryService error.", e);
		}
		LogUtil.d(TAG, "startDiscoveryService end.");
	}

	/** 连接CameraAP */
	private void connectCameraAP() {
		// Blocks the calling thread. It waits up to 5 s (100 × 50 ms) for Wi-Fi to finish
		// enabling, then makes up to 3 attempts to join the network named mDevId with a fixed WPA
		// key, polling each attempt for 6 s in 100 ms steps. It returns while joined, or otherwise
		// falls back to connectAP.
		LogUtil.d(TAG, "step1 connectCameraAP == " + Utils.getCurrentTime());
		mWifiUtils.openWifi();
		int count = 0;
		// States 2 and 3 match WifiManager's WIFI_STATE_ENABLING and WIFI_STATE_ENABLED.
		while (count < 100 && (mWifiUtils.getWifi().getWifiState() == 2)) {
			SystemClock.sleep(50);
			count++;

		}
		if (mWifiUtils.getWifi().getWifiState() == 3) {
			count = 0;
			while (count < 3
					&& (!mDevId.equals(mWifiUtils.getCurrentSSID(mContext)) || !mWifiUtils
							.isWifiConnected())) {
				WifiConfiguration wifiConfig = mWifiUtils
						.createWifiInfo(mDevId, "87654321",
								WifiUtils.WifiCipherType.WIFICIPHER_WPA);
				// 如果WifiConfig不存在
				if (wifiConfig == null) {
					// Without a config nothing is joined, and the caller's SSID check then sends
					// the phone back to the home network.
					myHandler.sendEmptyMessage(HandlerWhat.CONNECT_WIFI_FAIL);
					return;
				}

				// If the network cannot be added, the phone returns to the home network and stops
				// trying.
				if (!mWifiUtils.addNetwork(wifiConfig)) {
					LogUtil.d(TAG, "plug ap addNetwork fail !");
					connectAP();
					break;
				}

				int time = 0;
				while (time < 6000
						&& (!mDevId.equals(mWifiUtils
								.getCurrentSSID(mContext)) || !mWifiUtils
								.isWifiConnected())) {
					SystemClock.sleep(100);
					time += 100;
				}
				count++;
			}
			if (mDevId.equals(mWifiUtils.getCurrentSSID(mContext))
					&& mWifiUtils.isWifiConnected()) {
				return;
			}
			LogUtil.d(TAG, "connect plug ap fail !");

			connectAP();
		} else {
			LogUtil.d(TAG, "WIFI 不可用");
			myHandler.sendEmptyMessage(HandlerWhat.WIFI_IS_ENABLE);
		}
	}

	/** 连接AP */
	private void connectAP() {
		// Blocks until the phone is back on mSSID or out of attempts. It makes one connectWifi try
		// of up to 15 s, then, after toggling Wi-Fi off and on, up to three more tries. It returns
		// at once if already connected to mSSID.
		LogUtil.d(TAG, "step connectAP " + Utils.getCurrentTime());
		if (mWifiUtils.getCurrentSSID(mContext) != null
				&& mWifiUtils.getCurrentSSID(mContext).equals(mSSID)
				&& mWifiUtils.isWifiConnected()) {
			return;
		}
		if (!connectWifi(15000)) {
			LogUtil.d(TAG, "第二种方案 connectAP");

			// The off and on restart is skipped when the Utils device check is true or disabling
			// fails; its wait loops have no time limit.
			if (!Utils.isMeizu() && mWifiUtils.getWifi().setWifiEnabled(false)) {
				while (mWifiUtils.getWifi().getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					SystemClock.sleep(100);
				}
				mWifiUtils.getWifi().setWifiEnabled(true);
				while (mWifiUtils.getWifi().getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
					SystemClock.sleep(100);
				}
				LogUtil.d(TAG,
						"mWifiUtils.getWifi().getWifiState() == "
								+ mWifiUtils.getWifi().getWifiState());
				LogUtil.d(
						TAG,
						" mWifiUtils.getCurrentSSID(mContext) == "
								+ mWifiUtils.getCurrentSSID(mContext));
			}
			int conectCount = 0;
			while (conectCount < 3) {
				if (connectWifi(15000)) {
					LogUtil.d(TAG, "while:connectWifi" + conectCount);
					break;
				}
				conectCount++;
			}
			LogUtil.d(TAG, "end connectAP " + Utils.getCurrentTime());

			return;
		}

		LogUtil.d(TAG, "第一种方案 connectAP");
		return;

	}

	/**
	 * Returns whether the phone ends on mSSID and connected. A saved config is enabled and polled
	 * every 500 ms up to timeOut. Otherwise wifiConfigSource, when set, is added and polled for up
	 * to 6 s, then Wi-Fi is enabled and a fixed 5 s wait follows, whatever the timeout.
	 */
	private boolean connectWifi(int timeOut) {
		LogUtil.d(TAG, "connectWifi mSSID:" + mSSID);
		WifiConfiguration wifiConfig = mWifiUtils.isExsits(mSSID);
		if (wifiConfig != null) {
			LogUtil.d(TAG, "connectWifi++++null");

			// The true argument tells WifiManager to disable the other configured networks so that
			// this one is chosen.
			mWifiUtils.getWifi().enableNetwork(wifiConfig.networkId, true);
			int sleepInterval = 500;
			int sleepTime = 0;
			while (sleepTime < timeOut
					&& (!mSSID.equals(mWifiUtils.getCurrentSSID(mContext)) || !mWifiUtils
							.isWifiConnected())) {

				SystemClock.sleep(sleepInterval);
				sleepTime += sleepInterval;
			}
		} else {

			if (wifiConfigSource != null) {
				if (mWifiUtils.addNetwork(wifiConfigSource)) {

					int time = 0;
					while (time < 6000
							&& (!mSSID.equals(mWifiUtils
									.getCurrentSSID(mContext)) || !mWifiUtils
									.isWifiConnected())) {
						SystemClock.sleep(100);
						time += 100;
					}
				}
			}

			mWifiUtils.getWifi().setWifiEnabled(true);
			LogUtil.d(TAG, "connectWifi----null");

			SystemClock.sleep(5000);
		}
		if (!mSSID.equals(mWifiUtils.getCurrentSSID(mContext))
				|| !mWifiUtils.isWifiConnected()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends a profile SET to the camera's address from ConfigDeviceManager on port 3301. It
	 * carries the home SSID, security type, password, the app server address with mDevicePort, and
	 * a fixed IP. When the camera replies OK, the link is closed, the phone returns to mSSID on
	 * the TCP callback's thread, and the handler is told whether that worked.
	 */
	public void sendTCPConnectAP(String ssid, String pwd, String devId) {
		LogUtil.d(TAG, "sendTCPConnectAP:ssid," + ssid);

		tcpTools = new TcpTools(new TcpTools.OnReciveData() {

			@Override
			public void onReciveData(TcpTools.E_TYPE_TCP result, String jsondata) {
				LogUtil.d(TAG, "onReciveDate(), backData: " + result
						+ ", jsondata: " + jsondata);
				if (jsondata != null && result == TcpTools.E_TYPE_TCP.OK) {

					tcpTools.close();

					myHandler.sendEmptyMessage(HandlerWhat.SEND_DATA_SUCCESS);

					connectAP();

					if (mSSID.equals(mWifiUtils.getCurrentSSID(mContext))
							&& mWifiUtils.isWifiConnected()) {
						LogUtil.d(TAG, "backap:" + new Date().getTime()/1000);
						myHandler
								.sendEmptyMessage(HandlerWhat.CONNECT_WIFI_TO_BACK_SUCCESS);

					} else {

						myHandler
								.sendEmptyMessage(HandlerWhat.CONNECT_WIFI_TO_BACK_FAIL);

					}

				}
			}
		}, myHandler);

		// Built before the switch back so that connectWifi can add the home network if it has no
		// saved config; the cipher follows typeStr, and anything other than wep or none is treated
		// as WPA.
		wifiConfigSource = mWifiUtils.createWifiInfo(mSSID, pwd,
				"wep".equals(typeStr) ? WifiUtils.WifiCipherType.WIFICIPHER_WEP
						: "none".equals(typeStr) ? WifiUtils.WifiCipherType.WIFICIPHER_NOPASS
								: WifiUtils.WifiCipherType.WIFICIPHER_WPA);
		Body body = new Body();
		body.setSsid(ssid);
		body.setType(typeStr);
		body.setKey(pwd);
		body.setServer(RequestAddress.getInstance().getServerIP() + ":"
				+ mDevicePort);
		body.setIp_addr("192.168.1.1");
		Header header = new Header();
		header.setMsg_id(Utils.getMsgId());
		header.setDev_id(devId);
		header.setSend_to(devId);
		header.setModule("profile");
		header.setAction("SET");

		tcpTools.setmSocketAddr(ConfigDeviceManager.address(ConfigDeviceManager.KEY_CAMERA_AP_IP, "192.168.1.1"), 3301);
		tcpTools.setmSendData(JsonFactory.create(header, body));

		tcpTools.startConnect();
		myHandler.sendEmptyMessage(HandlerWhat.SEND_DATA_TO_SERVICE);
	}

	/**
	 * Removes the saved configuration for the network named after the device ID, if one exists.
	 */
	public void deleteCameraAP() {
		WifiConfiguration tempConfig = mWifiUtils.isExsits(mDevId);
		if (tempConfig != null) {
			mWifiUtils.getWifi().removeNetwork(tempConfig.networkId);
		}
	}

	/**
	 * Dismissing triggers the dismiss listener from initContent, which ends the attempt; nothing
	 * happens when the dialog is not showing.
	 */
	public void cancleWaitDialog() {
		if (mWaitDialog2 != null && mWaitDialog2.isShowing())
			mWaitDialog2.dismiss();
	}

	/**
	 * Called by ScannerTimer when its wait ends.
	 */
	public interface CallBack {
		public void callMethod();
	}

	/**
	 * Stops and restarts discovery on an AsyncTask thread; called by the handler's reset loop and
	 * after a failed access point search.
	 */
	private void resetService(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				LogUtil.d(TAG, "resetService begin.");
				LogUtil.d(TAG, "stop Service begin.");
				mHelper.stopDiscover();  
 
				
				LogUtil.d(TAG, "start Service begin.");
				mHelper.startDiscover("_ipc_http._tcp");
				
				return null;
			}
			
		}.execute();
	}
	
	
	/**
	 * Message codes for myHandler; the values must stay distinct from each other and from
	 * HANDLER_RESET_CONNECT.
	 */
	public interface HandlerWhat {
		public static final int HANDLER_EXIT_SMART_CONNECT = 961;
		public static final int HANDLER_CANCLE_MDNS = 967;
		public static final int HANDLER_TIMEOUT_ON_BACK = 969;
		public static final int WIFI_IS_ENABLE = 999;
		public static final int CONNECT_WIFI_FAIL = 997;
		public static final int CONNECT_WIFI_SUCCESS = 995;
		public static final int CONNECT_CAMERA_SUCCESS=985;
		public static final int CONNECT_WIFI_TO_BACK_SUCCESS=975;
		public static final int SEARCH_CAMERA_AP_FAIL=981;
		public static final int HAD_LINK_NET =1012;
		public static final int CONNECT_CAMERA_FAIL=987;
		public static final int CONNECT_WIFI_TO_BACK_FAIL =993;
		public static final int SEND_DATA_SUCCESS=977;
		public static final int SEND_DATA_TO_SERVICE=979;
		public static final int HANDLER_BIND_SUCCESS=1;
		public static final int HANDLER_BIND_FAIL=2;
		public static final int HANDLER_DIALOG_SHOW=991;
		public static final int HANDLER_DIALOG_DISMISS=989;
		public static final int TCP_RECEIVER_NUM_TIMEOUT=963;
		public static final int HAD_BEEN_BIND=1010;
		public static final int TCP_INTERRUPT=971;
		public static final int TCP_CONNECTION_FAIL=973;
		public static final int TRY_CONNECT_CAMERA=983;
		public static final int HANDLER_MDNS_HAD_DISCOVER=965;
	}
}
