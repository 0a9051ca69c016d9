/*
 * Handles JPush messages in three ways. An upgrade-result message is rebroadcast and shown as a
 * notification. A JSON message with push_type is parsed into parseData: type 6, a doorbell call,
 * requests a P2P channel, and the handler's case 1049 later takes the queued entry from list and
 * either opens DeviceCallActivity or records a missed call; type 7 broadcasts the call result. Any
 * other message counts as an alarm: PUSH_COUNT is incremented and a notification is posted 3
 * seconds later through a Handler. The shared preference flags CALL_ACTIVITY and
 * CALL_RESPONSE_FLAG carry call state between pushes.
 */
package com.meldelin.app.ivycamera.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.meldelin.app.ivycamera.DeviceCallActivity;
import com.meldelin.app.ivycamera.HubActivity;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.Layer1;
import com.meldelin.app.ivycamera.MainActivity;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.PageManager;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.entity.PushResult;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.entity.device.P2PChannel;
import com.meldelin.app.ivycamera.entity.device.RequestP2PChannelResult;
import com.meldelin.app.ivycamera.entity.task.CheckCameraIsUpgradTask;
import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.JSONUtils;
import com.meldelin.app.ivycamera.util.NotificationUtil;
import com.meldelin.app.ivycamera.util.PushUtils;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.app.lib.push.PushMessageReceiver4JPush;
import com.meldelin.app.lib.push.model.NotifyModel;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class JpushReceiver extends PushMessageReceiver4JPush {

	private static final String TAG = "JpushReceiver";
	private Context mContext;
	/**
	 * Holds the key/value pairs parsed from a JSON push, which the push_type branches read as
	 * strings.
	 */
	private Map<String, Object> parseData = new HashMap<String, Object>();
	/**
	 * Queue of parsed pushes. onReceiverMessage appends to it and the handler's case 1049 removes
	 * the oldest entry each time it runs.
	 */
	private LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
	/**
	 * Used only by responseCallLogs. getDeviceManager builds a separate manager that reports to
	 * handler.
	 */
	private IDeviceManager deviceMananger = ManagerFactory.createDeviceManager(new Handler());

	/**
	 * Read once when the receiver is created, and passed with every call log.
	 */
	private String accountId = MySharedPreference.getInstance().getStringValue("account_id");
	/**
	 * What-code for the delayed alarm notification. The handler's first case is the same constant.
	 */
	private static final int SHOW_NOTIFY = android.R.attr.cacheColorHint;


	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case android.R.attr.cacheColorHint:

				String message = msg.getData().getString("message");

				// Read when the delayed message fires, so alarms that arrive during the 3 second
				// wait are included in the count.
				long push_count = MySharedPreference.getInstance().getLongValue("PUSH_COUNT");
				Bundle bundle = new Bundle();
				bundle.putString("push_msg", "push_msg_alarm");
				bundle.putInt("index", 0);

				String devid = "";
				String msgTemp = "";
				// The text before the first colon becomes the notification body and the next field
				// becomes the device id. "Motion:cam1" gives body "Motion" and id "cam1", and
				// "a:b:c" gives "a" and "b". Without a colon, both stay empty.
				if (message.contains(":")) {
					String[] arr = message.split(":", -1);
					msgTemp = arr[0];
					devid = arr[1];
				}

				// Opens HubActivity on the Layer1 home page at tab index 0, with the alarm device
				// id.
				Intent targetIntent = new Intent(IPCApplication.getInstance().getBaseContext(), HubActivity.class);
				targetIntent.putExtra("type", "push_alarm");
				targetIntent.putExtra("PageAction", Layer1.class.getName());
				targetIntent.putExtra("simple_channel", true);
				targetIntent.putExtra("PageName", HomePage.class.getName());
				targetIntent.putExtra("index", 0);

				targetIntent.putExtras(bundle);
				targetIntent.putExtra("push_msg", "push_msg_alarm");
				targetIntent.putExtra("dev_id", devid);

				// The title is the alarm string followed by the count in brackets, for example
				// "...(3)" when PUSH_COUNT is 3.
				NotificationUtil.showNotify(targetIntent, Utils.getString(R.string.alarm_message) + "(" + push_count + ")", msgTemp);
				break;

			case 1049:
				LogUtil.d(TAG, "//2==RequestP2PChannelResult");
				// Runs only if a push is queued. It consumes that push even when the channel
				// request failed.
				if (list.size() > 0) {
					Map<String, Object> mapData = list.removeFirst();
					if (null != mapData && mapData.size() > 0) {
						LogUtil.d(TAG, "requestP2PChannel status: " + msg.obj);
						ResponseResult r = (ResponseResult) msg.obj;
						// A null or failed reply records the call as unanswered. The "time" field
						// must be a numeric string, otherwise Long.parseLong throws.
						if (r == null || !r.isOK()) {
							LogUtil.d(TAG, "requestP2PChannel 请求失败");
							responseCallLogs((String) mapData.get("dev_id"), false, Long.parseLong((String) mapData.get("time")));
							break;
						}
						// mContext was set by the last onReceiverMessage call. While the play
						// process shows video, the call is logged as missed and the handler
						// returns without clearing the play flag.
						ArrayList<String> names = Utils.getCurrentProcessNames(mContext);

						for (String string : names) {
							// 如果是在其他进程正在播放视频，不再接收呼叫请求
							if ("com.meldelin.app.ivycamera:play".equals(string) && 1 == Utils.setIsplayCamera()) {
								// 保存呼叫日志
								responseCallLogs((String) mapData.get("dev_id"), false, Long.parseLong((String) mapData.get("time")));
								return;

							}
						}
						// Clears a leftover play flag when the play process is not running.
						if (1 == Utils.setIsplayCamera()) {
							Utils.setIsplayCamera(0);
						}

						// True while a call screen is already up, so a second call is only logged.
						boolean isShowCall = MySharedPreference.getInstance().getBooleanValue("CALL_ACTIVITY");
						LogUtil.d(TAG, "isShowCall = " + isShowCall);
						if (isShowCall) {
							responseCallLogs((String) mapData.get("dev_id"), false, Long.parseLong((String) mapData.get("time")));
						} else {
							Object obj = msg.obj;
							if (obj instanceof RequestP2PChannelResult) {
								RequestP2PChannelResult p2pResult = (RequestP2PChannelResult) obj;
								if (p2pResult.isOK()) {
									int onLineNum = p2pResult.getOnlineNum();
									int maxNum = p2pResult.getMax_num();
									LogUtil.d(TAG, "onLineNum: " + onLineNum + ", maxNum: " + maxNum);
									// A call screen opens only while a viewer slot is free. With 1
									// viewer online and a maximum of 2 it opens; with 2 of 2
									// nothing happens and no log is written.
									if (onLineNum < maxNum) {

										// 将状态设置为正在呼叫
										MySharedPreference.getInstance().setBooleanValue("CALL_ACTIVITY", true);

										// 跳启动转呼叫页面
										Bundle bund = new Bundle();
										// bellNo must be an integer string, otherwise parseInt
										// throws.
										bund.putInt("bellNo", Integer.parseInt((String) mapData.get("bellNo")));
										bund.putString("buss_type", (String) mapData.get("buss_type"));
										String deviceid = (String) mapData.get("dev_id");
										bund.putString("dev_id", deviceid);
										bund.putLong("time", Long.parseLong((String) mapData.get("time")));
										// 推送中没有别名时取本地的设备名称
										if (mapData.containsKey("alias")) {
											bund.putString("alias", (String) mapData.get("alias"));
										} else {
											bund.putString("alias", ActivityUtil.getDeviceName(deviceid));
										}
										Intent mainActivityIntent = new Intent(IPCApplication.getInstance(), DeviceCallActivity.class);
										mainActivityIntent.putExtras(bund);
										// Android requires this flag when starting an activity
										// from the application context rather than from an
										// activity.
										mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										IPCApplication.getInstance().startActivity(mainActivityIntent);

									}
								}
							}
						}
					}
				}
				break;
			}

		}
	};

	/**
	 * 远程接收数据
	 */
	@Override
	public void onReceiverMessage(Context context, String message) {
		super.onReceiverMessage(context, message);
		// Kept so that the handler can look up running process names later.
		mContext = context;
		LogUtil.d(TAG, "===========JpushReceiver==============");

		LogUtil.d(TAG, "message1: " + message.toString());

		String pushRegisterID = MySharedPreference.getInstance().getStringValue("push_user_id");
		Log.d(TAG, "pushRegisterID: " + pushRegisterID);

		// Upgrade results skip the JSON routing below entirely.
		if (message.contains("update_version")) {
			// 平台推送（推送播放端更新版本）
			PushResult result = new PushResult();

			try {
				// If parsing or getBuss_type throws, the catch block broadcasts a failure, using
				// the empty PushResult created above.
				result = new Gson().fromJson(message, PushResult.class);
				if (result.getBuss_type().contains("update_version")) {
					Intent intent = new Intent(CheckCameraIsUpgradTask.BROADCAST_RECEIVER_ACTION_UPGRADE);
					intent.putExtra("PushResult", result);
					IPCApplication.getInstance().sendBroadcast(intent);
				}

				// The notification shows success or failure according to the result's status flag.
				Intent targetIntent = new Intent(context, MainActivity.class);
				if (result != null) {
					String msg;
					if (result.isStatus()) {
						msg = Utils.getString(R.string.upgrade_success);
					} else {
						msg = Utils.getString(R.string.upgrade_fail);
					}

					targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					NotificationUtil.showNotify(targetIntent, Utils.getString(R.string.update_status), msg);
				}

			} catch (Exception e) {
				e.printStackTrace();

				Intent intent = new Intent(CheckCameraIsUpgradTask.BROADCAST_RECEIVER_ACTION_UPGRADE);
				// Forces a failure result so that listeners for the upgrade action always receive
				// a reply.
				result.setStatus(false);
				result.setBuss_type("update_version");
				intent.putExtra("PushResult", result);
				IPCApplication.getInstance().sendBroadcast(intent);

				Intent targetIntent = new Intent(context, MainActivity.class);
				NotificationUtil.showNotify(targetIntent, Utils.getString(R.string.update_status), message);
			}

			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(message);
			// Parse errors are only printed; the routing below then decides from parseData.
			JSONUtils.jsonToMap(jsonObject, parseData);
		} catch (Exception e) {

			e.printStackTrace();

		}

		// Messages carrying push_type come from the server. Anything else is handled as an alarm,
		// and only while alarm_push_switch is on, which it is by default.
		if (parseData.size() > 0 && parseData.containsKey("push_type")) {
			list.add(parseData);
			// 服务器推送
			String pushType = (String) parseData.get("push_type");
			Log.d(TAG, "pushType = " + pushType);

			// push_type must be an integer string, otherwise parseInt throws.
			if (6 == Integer.parseInt(pushType)) {// 呼叫

				// 验证呼叫时间
				String sendEventTime = (String) parseData.get("time");
				String deviceId = (String) parseData.get("dev_id");
				long currentTime = new Date().getTime();
				// Calls older than 30 whole seconds are only logged. A push sent 31,500 ms ago
				// gives 31 and is dropped; one sent 30,999 ms ago gives 30 and proceeds.
				if ((currentTime - Long.parseLong(sendEventTime)) / 1000 > 30) {
					LogUtil.d(TAG, "呼叫超时！");
				} else {
					String macAddr = WifiUtils.getInstance().getMacInString();
					String token = MySharedPreference.getInstance().getStringValue("user_login_token");
					// The manager is built with handler, whose case 1049 then takes the queued
					// entry from list.
					getDeviceManager().requestP2PChannel2(P2PChannel.TYPE_AV_STREAM, deviceId, macAddr, token);
					LogUtil.d(TAG, "//1==requestP2PChannel2");
				}

			} else if (7 == Integer.parseInt(pushType)) {
				// A set flag means the call was already answered here, so the flag is cleared and
				// no broadcast is sent.
				if (MySharedPreference.getInstance().getBooleanValue("CALL_RESPONSE_FLAG", false)) {
					// 已响应，标志位重置
					MySharedPreference.getInstance().setBooleanValue("CALL_RESPONSE_FLAG", false);
				} else {

					String result = (String) parseData.get("call_result");
					Long time = Long.parseLong((String) parseData.get("call_time"));
					// A call_result of "1" means true; any other integer means false.
					boolean z = Integer.parseInt(result) == 1 ? true : false;
					Log.d(TAG, "call result = " + result + ",time = " + time);
					// 呼叫结果广播
					Intent intent = new Intent();
					intent.putExtra("call_result", z);
					intent.putExtra("call_time", time);
					intent.setAction("com.meldelin.app.ivycamera.callresult");
					context.sendBroadcast(intent);
				}
			}

		} else if (MySharedPreference.getInstance().getBooleanValue("alarm_push_switch", true)) {
			// 第三方推送（告警推送）默认是开启的

			long push_count = MySharedPreference.getInstance().getLongValue("PUSH_COUNT") + 1;
			// Incremented before the notification is posted, so the delayed handler sees the new
			// total.
			MySharedPreference.getInstance().setLongValue("PUSH_COUNT", push_count);

			Message msg = Message.obtain();
			msg.obj = context;
			msg.what = SHOW_NOTIFY;
			Bundle data = new Bundle();
			data.putString("message", message);
			msg.setData(data);

			// If the application has no handler yet, this receiver's handler is installed and
			// used.
			Handler mainThreadHandler = MyApplication.getInstance().getHandler();
			if (null == mainThreadHandler) {
				MyApplication.getInstance().setHandler(handler);
				mainThreadHandler = MyApplication.getInstance().getHandler();
			}
			// Cancels any pending alarm notification first, so a burst of alarms within 3 seconds
			// produces a single notification.
			mainThreadHandler.removeMessages(SHOW_NOTIFY);
			mainThreadHandler.sendMessageDelayed(msg, 3 * 1000);

		}
	}

	/**
	 * Created lazily on first use and tied to handler, so replies reach handleMessage.
	 */
	protected IDeviceManager getDeviceManager() {
		if (deviceManager == null) {
			deviceManager = ManagerFactory.createDeviceManager(handler);
		}

		return deviceManager;
	}

	IDeviceManager deviceManager;

	// 保存回拨日志
	private void responseCallLogs(String deviceID, boolean result, long callTime) {
		// Records an unanswered or answered call: first the device's call result, then a call log
		// of type 7 for the stored account.
		deviceMananger.setDeviceCallResult(deviceID, result);
		deviceMananger.setCallLogs(null, 7, deviceID, callTime, result, accountId);
	}

	/**
	 * 接收透传推送通知
	 */
	@Override
	public void onReceiverMessage(String message) {
		// Pass-through messages are left to the superclass.
		super.onReceiverMessage(message);
	}

	/**
	 * 收到推送通知
	 */
	@Override
	public void onReceiverNotify(NotifyModel notify) {
		// Logs the message id and body before the superclass handles the notification.
		LogUtil.d(TAG, notify.getMsgId() + notify.getBody());

		super.onReceiverNotify(notify);
	}

	/**
	 * 推送通知被用户点击
	 */
	@Override
	public void onUserClickNotify(Context context, NotifyModel model) {

		Bundle bundle = new Bundle();
		bundle.putString("push_msg", model.toString());
		bundle.putInt("index", 0);
		// A tap opens the Layer1 home page at tab 0, with the notification's text as push_msg.
		PageManager.startPageWithContext(context, Layer1.class, HomePage.class, bundle, -1);

		super.onUserClickNotify(context, model);
	}

	/**
	 * 推送注册成功，保存注册ID
	 */
	@Override
	public void onBind(String pushRegisterID) {

		PushUtils.setBind(true);
		// Stored under the key that onReceiverMessage later reads back for logging.
		MySharedPreference.getInstance().setStringValue("push_user_id", pushRegisterID);
		Log.d(TAG, "pushRegisterID: " + pushRegisterID);
		super.onBind(pushRegisterID);
	}

}
