/*
 * Runs the final step of device setup. It starts a ConfigDeviceManager with the SSID, password,
 * type, bind way and device id from the page bundle, waits for a device to be reported, then sends
 * a TCP "dev_owner"/"ADD" bind request to that device's IP. Results go through myHandler: a found
 * device posts HANDLER_DEVICE_LIST_ADD, a bind reply posts HANDLER_BIND_SUCCESS or
 * HANDLER_TIMEOUT_ON_BACK, and a 120-second HANDLER_TIMEOUT_ON_BACK posted at start shows a retry
 * dialog unless it is removed first. The back key, back button, Next button and success paths all
 * stop the TimeCount dot animation and close the manager.
 */
package com.meldelin.app.ivycamera.layer2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.deviceconfig.smartlink.ConfigDeviceManager;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.adapter.SmartLinkAdapter;
import com.meldelin.app.ivycamera.entity.AccountInfo;
import com.meldelin.app.ivycamera.entity.SmartLinkEntity;
import com.meldelin.app.ivycamera.net.TcpTools;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.app.ivycamera.util.JsonFactory;
import com.meldelin.app.ivycamera.util.RequestAddress;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmartLinkStep3Page extends NavigationPage {
	/**
	 * This list, mDeviceIdList and mData grow together, with one entry per distinct device id
	 * reported by the manager.
	 */
	private ArrayList<String> mDeviceListData;// 设备列表(IP)
	private ArrayList<String> mDeviceIdList;
	private ArrayList<SmartLinkEntity> mData; // 适配器数据
	private SmartLinkAdapter mAdapter;
	private ListView mDeviceList;
	private RelativeLayout mRlDevice;
	private ConfigDeviceManager configDeviceManager;
	/**
	 * Animation frame index, kept in 0..7 by onTick and reset to 0 in onResume.
	 */
	private int mFlag = 0;
	private TimeCount mTimeCount;
	private ImageView mDot;
	private TextView mTopTitle;
	private Button mNextBtn;
	private CustomDialog mPromoteDialog;
	/**
	 * Overwritten in initContent from the "bind_way" bundle key; Bundle.getInt gives 0 if that key
	 * is absent.
	 */
	private int mBindWay = 2;
	private String mDevId;


	/**
	 * Most recently found device; the HANDLER_DEVICE_LIST_ADD case reads it 1500 ms after it is
	 * set.
	 */
	private SmartLinkEntity entity;

	/**
	 * Appended to the server IP as "ip:port" to build the address given to ConfigDeviceManager.
	 */
	private int mDevicePort = GlobalConstants.DeviceConstant.DEVICE_SERVER_TCP_PORT;

	private boolean mConfigStopFlag = false;

	public interface HandlerWhat {
		int HANDLER_TIMEOUT_ON_BACK = 100;// 超时或绑定失败
		int HANDLER_DEVICE_LIST_ADD = 102;// 找到设备，开始绑定
		int HANDLER_TIMEOUT = 103;
		int HANDLER_BIND_FAIL = 105;
		int HANDLER_BIND_SUCCESS = 107;
	}

	/**
	 * All page state changes after a config or TCP callback are funnelled through this handler by
	 * message code.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 120秒超时
			case HandlerWhat.HANDLER_TIMEOUT_ON_BACK:
				// Stops the dot animation so it does not keep running behind the timeout dialog.
				if (mTimeCount != null) {
					mTimeCount.cancel();
				}

				final Dialog dialog = new Dialog(getActivity(),R.style.theme_dialog);
				LinearLayout inflate = (LinearLayout) LayoutInflater
						.from(getActivity())
						.inflate(R.layout.smart_link_dialog_view, null);
				TextView message = (TextView) inflate
						.findViewById(R.id.tv_message);
				message.setText(getString(R.string.connection_timeout_try_again));
				dialog.setContentView(inflate);

				Button ok = (Button) inflate.findViewById(R.id.btn_ok);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
						// Leaves through clickBackBtn, which also removes pending timeouts and
						// closes the manager.
						clickBackBtn();
					}

				});
				dialog.show();

				break;
			case HandlerWhat.HANDLER_BIND_SUCCESS:
				// Stops device discovery once the bind has been confirmed.
				if (configDeviceManager != null) {
					configDeviceManager.close();
				}
				if (mTimeCount != null) {
					mTimeCount.cancel();
				}

				// 跳转
				pageManager.startLayer2Page(SmartLinkSuccessPage.class, null);
				finish();
				break;
			case HandlerWhat.HANDLER_DEVICE_LIST_ADD:
				// Third-party and username logins bind with the account id, and other logins use
				// phone or email; both paths target the IP and id stored in entity.
				int currentLoginWay = MySharedPreference.getInstance()
						.getIntValue("login_way");
				// 第三方登陆、用户名 不需要验证 走另一种绑定方式
				if (currentLoginWay == AccountInfo.LOGIN_WAY_THIRD
						|| currentLoginWay == AccountInfo.LOGIN_WAY_USERNAME) {
					sendTCPBind_ThirdLogin(entity.getTitle(), entity.getDevId());
				} else {
					sendTCPBind(entity.getTitle(), entity.getDevId());
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onResume() {
		// Restarts the frame cycle; the old timer is cancelled first so only one countdown drives
		// mDot.
		mFlag = 0;
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		// Runs for 10,000,000 ms and ticks every 185 ms, so all 8 frames take 8 × 185 = 1480 ms.
		mTimeCount = new TimeCount(1000 * 10000, 37 * 5);
		mTimeCount.start();
		
		super.onResume();
	}
	
	@Override
	public boolean onBackKey() {

		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		// Without this removal, the 120-second timeout dialog could still appear after the page
		// has been left.
		myHandler.removeMessages(HandlerWhat.HANDLER_TIMEOUT_ON_BACK);
		if(configDeviceManager!=null){
			configDeviceManager.close();
		}
		return super.onBackKey();

	}
	
	@Override
	protected void clickBackBtn() {
		myHandler.removeMessages(HandlerWhat.HANDLER_TIMEOUT_ON_BACK);
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		if (configDeviceManager != null) {
			configDeviceManager.close();
		}
		super.clickBackBtn();
	}

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.page_smartlink3);

		tvMiddleTitle.setText(R.string.search_device);

		// 获取arguments的参数实例进行初始化，更新控件

		Bundle bundle = getIntentBundle();
		String pwd = bundle.getString("pwd");
		String type = bundle.getString("type");
		String ssid = bundle.getString("ssid");
		
		// Bind way and device id are passed straight to ConfigDeviceManager along with the Wi-Fi
		// credentials.
		mBindWay = bundle.getInt("bind_way");
		mDevId = bundle.getString("devid");
		
		mDeviceListData = new ArrayList<String>();
		mDeviceIdList = new ArrayList<String>();
		mData = new ArrayList<SmartLinkEntity>();
		mAdapter = new SmartLinkAdapter(getContext(), mData);
		mAdapter.setmResultIsShow(false);
		mDeviceList = (ListView) findViewById(R.id.lv_devicelist);
		mDeviceList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mRlDevice = (RelativeLayout) findViewById(R.id.rl_device);
		mNextBtn = (Button) findViewById(R.id.btn_next);
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing until at least one device has been found; then it hands all three
				// parallel lists to the success page.
				if (mDeviceIdList.size() > 0) {
					myHandler.removeMessages(HandlerWhat.HANDLER_TIMEOUT_ON_BACK);
					if (mTimeCount != null) {
						mTimeCount.cancel();
					}
					configDeviceManager.close();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("devicelist", mDeviceListData);
					bundle.putStringArrayList("deviceid", mDeviceIdList);
					bundle.putSerializable("data", mData);
					pageManager.startLayer2Page(SmartLinkSuccessPage.class,bundle);
				}
			}
		});
		mDot = (ImageView) findViewById(R.id.iv_dot);

		String account = MySharedPreference.getInstance().getStringValue("user_name");
		
		// The listener gets a status value, the device IP in content, and the device id.
		configDeviceManager = new ConfigDeviceManager(mBindWay, mDevId, ssid, pwd,account, RequestAddress.getInstance().
				getServerIP() + ":" + mDevicePort, type, new ConfigDeviceManager.ConfigListener() {
			@Override
			public void onConfig(int value, String content,String devid) {

				if (!mConfigStopFlag) {
					// Value 3 is the only status treated as success; any other value posts
					// HANDLER_TIMEOUT.
					if (value == 3) {// 配置成功

						// checkDevid returns true only when devid is not yet in the list, so
						// repeated reports of the same device are ignored.
						if(checkDevid(mDeviceIdList, devid)){
							// Discovery is closed as soon as a new device arrives, so only that
							// device goes on to be bound.
							configDeviceManager.close();
							entity = new SmartLinkEntity();
							entity.setDevId(devid);
							entity.setReuslt(0);
							entity.setTitle(content);// 设置设备IP

							mData.add(entity);

							mDeviceIdList.add(devid);
							mDeviceListData.add(content);// 显示的数据中加入设备IP
							// Delays the bind request by 1500 ms after the device is reported.
							myHandler.sendEmptyMessageDelayed(
									HandlerWhat.HANDLER_DEVICE_LIST_ADD, 1500);
						}
						

					} else {
						// 失败
						myHandler.sendEmptyMessage(HandlerWhat.HANDLER_TIMEOUT);
					}
				}

			}
		});
		mPromoteDialog = new CustomDialog(mContext);
		mPromoteDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
			@Override
			public void onCustomClick(int which, boolean result) {
				switch (which) {
				// Only choice 2 with a positive result triggers a back navigation; other choices
				// are ignored.
				case 2:
					if (result) {
						clickBackBtn();
					}

					break;

				default:
					break;
				}
			}
		});
		mTopTitle = (TextView) findViewById(R.id.tv_toast);
		mTopTitle.setText(getString(R.string.connecting_wifi_device));
		configDeviceManager.start();
		// 100 is HANDLER_TIMEOUT_ON_BACK and 120000 ms is 120 seconds, so the timeout dialog
		// appears if no bind succeeds in that time.
		myHandler.sendEmptyMessageDelayed(100, 120000);
	}

	/**
	 * Returns true when devid is absent from mData, meaning it may be added. An empty list or a
	 * null devid gives true, and a list holding "A" with devid "A" gives false.
	 */
	public boolean checkDevid(ArrayList<String> mData,String devid){
		boolean add = true;
		for (String temp:mData) {
			if(temp.equals(devid)){
				add = false;
				break;
			}
		}
		return add;
	}
	
	/**
	 * 发送数据
	 * 
	 * @param ipAddress
	 * @param deviceId
	 */
	private void sendTCPBind(final String ipAddress, final String deviceId) {

		final Map<Object, Object> dataMap = new HashMap<Object, Object>();

		String userName = MySharedPreference.getInstance().getStringValue("user_name");
		String phone = MySharedPreference.getInstance().getStringValue("phone");
		String email = MySharedPreference.getInstance().getStringValue("email");
		// Chooses the account identifier in this order: phone, then email, then user name. For a
		// user name, "a@b" is sent as email and "13800" as mobile. If all three are empty, dataMap
		// stays empty.
		if(phone != null && !phone.equals("")){
			dataMap.put("mobile", phone);
		}else if(email != null && !email.equals("")){
			dataMap.put("email", email);
		}else if(userName != null && !userName.equals("")){
			if(userName.contains("@")){
				dataMap.put("email", userName);
			}else{
				dataMap.put("mobile", userName);
			}
		}

		LogUtil.d("bind", "userName -> "+userName);

		final Map<Object, Object> headMap = new HashMap<Object, Object>();
		headMap.put("msg_id", Utils.getMsgId());
		headMap.put("module", "dev_owner");
		headMap.put("action", "ADD");
		headMap.put("send_to", deviceId);
		headMap.put("body_len", "0");
		bindTCPDevice(mContext, dataMap, headMap, ipAddress);
	}

	private void bindTCPDevice(Context context, final Map<Object, Object> data, Map<Object, Object> headData, String ipAddress) {
		// Only an OK result with non-null data reaches responseTCPBind; any other result is
		// dropped here, so the 120-second timeout remains the fallback.
		TcpTools cameraConfigNet = new TcpTools(new TcpTools.OnReciveData() {
			@Override
			public void onReciveData(TcpTools.E_TYPE_TCP result, String jsondata) {
				if (jsondata != null) {
					if (result == TcpTools.E_TYPE_TCP.OK) {
						responseTCPBind(jsondata);
					}
				}
			}
		}, myHandler);
		cameraConfigNet.setmSocketAddr(ipAddress);
		cameraConfigNet.setmSendData(JsonFactory.create(headData, data));
		cameraConfigNet.startConnect();
	}

	private void responseTCPBind(String jsonData) {
		// Empty defaults mean a parse failure leaves result_code as "" and falls into the failure
		// branch.
		String result_code = "";
		String devid = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONObject body = jsonObject.getJSONObject("body");// header body
			devid = jsonObject.getJSONObject("header").optString("send_to");
			result_code = body.optString("result_code");
			body.optString("owner");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only result_code "0" counts as success. Any other code, including a missing one, shows
		// the timeout dialog at once.
		if ("0".equalsIgnoreCase(result_code)) {

			// Notifies receivers registered for this action that the device list has changed.
			getActivity().sendBroadcast(new Intent("com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));

			Message message = myHandler.obtainMessage();
			// Removes the pending 120-second timeout so it cannot show a dialog after the success
			// page opens.
			myHandler.removeMessages(HandlerWhat.HANDLER_TIMEOUT_ON_BACK);// 绑定成功。删除handler
			
			message.what = HandlerWhat.HANDLER_BIND_SUCCESS;
			Bundle bundle = new Bundle();
			bundle.putString("devid", devid);
			message.setData(bundle);
			myHandler.sendMessage(message);
			
		}else{
			myHandler.sendEmptyMessage(HandlerWhat.HANDLER_TIMEOUT_ON_BACK);// 绑定失败
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param ipAddress
	 * @param deviceId
	 */
	private void sendTCPBind_ThirdLogin(final String ipAddress,
			final String deviceId) {

		final Map<Object, Object> dataMap = new HashMap<Object, Object>();

		// The account id is prefixed with "USERID_" and sent under the "mobile" key, so a stored
		// id of 42 becomes "USERID_42".
		String account_id =  "USERID_"+	MySharedPreference.getInstance().getStringValue(
						"account_id");
		LogUtil.d("bind", "acount_id -> "+account_id);
		dataMap.put("mobile", account_id);

		final Map<Object, Object> headMap = new HashMap<Object, Object>();
		headMap.put("msg_id", Utils.getMsgId());
		headMap.put("module", "dev_owner");
		headMap.put("action", "ADD");
		headMap.put("send_to", deviceId);
		headMap.put("body_len", "0");
		bindTCPDevice(mContext, dataMap, headMap, ipAddress);

	}
	
	/**
	 * Drives only the connecting-dot animation and plays no part in the 120-second bind timeout.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Shows a fixed frame once the long countdown runs out.
			mDot.setImageResource(R.drawable.dongta_dian_05);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The first tick after onResume moves mFlag from 0 to 1, so icon_lianjie_2 appears
			// first. The modulo returns it to 0 after frame 7.
			mFlag = mFlag + 1;

			mFlag = mFlag % 8;
			switch (mFlag) {
			case 0:
				mDot.setImageResource(R.drawable.icon_lianjie_1);
				break;
			case 1:
				mDot.setImageResource(R.drawable.icon_lianjie_2);
				break;
			case 2:
				mDot.setImageResource(R.drawable.icon_lianjie_3);
				break;
			case 3:
				mDot.setImageResource(R.drawable.icon_lianjie_4);
				break;
			case 4:
				mDot.setImageResource(R.drawable.icon_lianjie_5);
				break;
			case 5:
				mDot.setImageResource(R.drawable.icon_lianjie_6);
				break;
			case 6:
				mDot.setImageResource(R.drawable.icon_lianjie_7);
				break;
			case 7:
				mDot.setImageResource(R.drawable.icon_lianjie_8);
				break;
			default:
				break;
			}
		}
	}

}
