/*
 * Binds the signed-in account to each camera handed over by the previous smart-link step and shows
 * the progress and result of that binding. For each IP and device id pair from the intent bundle,
 * sendTCPBind builds a dev_owner ADD request, and bindTCPDevice sends it over its own TcpTools
 * connection. Replies go to responseTCPBind, which counts them and posts to myHandler, and
 * myHandler updates the list and shows the final state. TimeCount moves the progress bar toward 99
 * while binding runs. A delayed message 969 ends the wait after 20 seconds if not every reply has
 * come in.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.adapter.SmartLinkAdapter;
import com.meldelin.app.ivycamera.entity.SmartLinkEntity;
import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.net.TcpTools;
import com.meldelin.app.ivycamera.ui.RoundProgressBar;
import com.meldelin.app.ivycamera.util.JsonFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一键配置第四个界面
 * 
 */
public class SmartLinkStep4Page extends NavigationPage {
	private SmartLinkAdapter mAdapter;
	private RoundProgressBar mProgressBar;
	/**
	 * Ranges 0 to 99 while TimeCount ticks; myHandler sets the bar to 100 when it shows the
	 * results.
	 */
	private int mBindProgress = 0;
	private TimeCount mTimeCount;
	private ListView mDeviceList;
	private ArrayList<SmartLinkEntity> mData;
	private ArrayList<String> mDeviceIdList;
	private ArrayList<String> mIPList;

	private TextView mTvTitle;
	private ImageView mImageViewSuc;

	private RelativeLayout mRlDevice;
	/**
	 * Replies counted by responseTCPBind; myHandler shows the final result when this equals
	 * mData.size().
	 */
	private int mBindCount = 0;
	/**
	 * Replies whose result_code was "0"; if this is zero when all replies are in, the failure
	 * dialog is shown.
	 */
	private int mBindSuccessCount = 0;
	private TcpTools tcpTools;

	@Override
	public boolean onBackKey() {
		// Stops the timer so it does not keep advancing the progress bar after the page is left.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		return super.onBackKey();
	}

	@Override
	public void onResume() {
		// Counters are reset on every resume, so a returning page starts again from an empty bar.
		mBindProgress = 0;
		mBindCount = 0;
		mBindSuccessCount = 0;
		// The timer runs for 1,000,000 ms and ticks every 200 ms, so its length never ends it; 99
		// ticks bring the bar to 99 after about 19.8 s, near the 20 s timeout.
		mTimeCount = new TimeCount(1000000, 200);
		mTimeCount.start();
		super.onResume();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cap keeps the bar below 100, which only myHandler sets once results are known.
			if (mBindProgress < 99) {
				mBindProgress += 1;
				mProgressBar.setProgress(mBindProgress);
			}

		}

	}

	@Override
	protected void clickBackBtn() {
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.clickBackBtn();
	}

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.page_smartlink4);
		tvMiddleTitle.setText(R.string.add_device);
		Bundle bundle = getIntentBundle();
		// devicelist and deviceid are read as parallel lists by index, so deviceid needs at least
		// as many entries as devicelist.
		mIPList = bundle.getStringArrayList("devicelist");
		mDeviceIdList = bundle.getStringArrayList("deviceid");
		// These entities feed the list and are looked up by device id when a bind succeeds.
		mData = (ArrayList<SmartLinkEntity>) bundle.getSerializable("data");
		mAdapter = new SmartLinkAdapter(getContext(), mData);
		// Results stay hidden until myHandler shows them; the Next button checks this same flag.
		mAdapter.setmResultIsShow(false);

		mDeviceList = (ListView) findViewById(R.id.lv_devicelist);
		mDeviceList.setAdapter(mAdapter);

		// 绑定摄像头
		for (int i = 0; i < mIPList.size(); i++) {
			String ip = mIPList.get(i);
			String id = mDeviceIdList.get(i);
			sendTCPBind(ip, id);
		}
		mAdapter.notifyDataSetChanged();

		mProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		mProgressBar.setMax(100);

		findViewById(R.id.btn_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Leaving is allowed only after the results are shown, by completion or by
						// timeout; before that the button only shows a message.
						if (mAdapter.ismResultIsShow()) {
							pageManager.startLayer1Page(HomePage.class, null);
							getActivity().finish();
						} else {
							showMessage(getString(R.string.binding_camera));
						}

					}
				});

		mRlDevice = (RelativeLayout) findViewById(R.id.rl_device);
		ViewGroup.LayoutParams pp = mRlDevice.getLayoutParams();
		if (mData.size() > 0) {
			// Each row is given 40dp with a 160dp cap: 3 devices give 120dp, and 5 devices give
			// 200dp, which is cut to 160dp.
			pp.height = mData.size() * Utils.dip2Px(getContext(), 40);
			if (pp.height > Utils.dip2Px(getContext(), 160)) {
				pp.height = Utils.dip2Px(getContext(), 160);
			}
			mRlDevice.setLayoutParams(pp);
		} else {
			mRlDevice.setVisibility(View.GONE);
		}

		mTvTitle = (TextView) findViewById(R.id.tv_show);

		mImageViewSuc = (ImageView) findViewById(R.id.iv_success);

		// Timeout of 20 s; the completion branch in myHandler removes this message if every reply
		// comes in first.
		myHandler.sendEmptyMessageDelayed(969, 20000);
	}

	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String devid = msg.getData().getString("devid");
				for (int i = 0; i < mData.size(); i++) {
					SmartLinkEntity entity = mData.get(i);
					// devid comes from the reply header's send_to; the loop stops at the first
					// entity with that id.
					if (devid.equals(entity.getDevId())) {
						mData.get(i).setReuslt(1);
						mAdapter.notifyDataSetChanged();
						break;

					}
				}

				break;
			// On timeout the results are shown with the bind_fail title, even if some binds did
			// succeed.
			case 969:
				mAdapter.setmResultIsShow(true);
				if (mTimeCount != null) {
					mTimeCount.cancel();
				}
				mProgressBar.setProgress(100);
				mTvTitle.setText(getString(R.string.bind_fail));
				mProgressBar.setVisibility(View.GONE);
				mImageViewSuc.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				break;

			}

			// 绑定完所有的摄像头提示是否绑定成功. This runs once, unless the timeout has shown the
			// results first, and it cancels the timeout.
			if (mBindCount == mData.size() && mImageViewSuc.getVisibility() != View.VISIBLE) {
				removeMessages(969);
				// When no bind succeeded, a dialog is shown; its OK button closes it and goes back
				// through clickBackBtn, which also cancels the timer.
				if (mBindSuccessCount == 0) {
					final Dialog dialog = new Dialog(getActivity(),
							R.style.theme_dialog);
					LinearLayout view = (LinearLayout) LayoutInflater.from(
							getActivity()).inflate(
							R.layout.smart_link_dialog_view, null);
					dialog.setContentView(view);
					Button ok = (Button) view.findViewById(R.id.btn_ok);
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.cancel();
							clickBackBtn();
						}
					});
					dialog.show();
				}
				mAdapter.setmResultIsShow(true);
				if (mTimeCount != null) {
					mTimeCount.cancel();
				}
				mProgressBar.setProgress(100);
				mTvTitle.setText(getString(R.string.had_bind_camera));
				mProgressBar.setVisibility(View.GONE);
				mImageViewSuc.setVisibility(View.VISIBLE);
			}
		};
	};

	// 给摄像头发送TCP命令绑定账号
	private void sendTCPBind(String ip, String deviceid) {
		Map<Object, Object> body = new HashMap<Object, Object>();

		String account = MySharedPreference.getInstance().getStringValue(
				"account");
		// An account containing "@" is sent as email; any other account is sent as mobile.
		if (account.contains("@")) {
			body.put("email", account);
		} else {
			body.put("mobile", account);
		}

		Map<Object, Object> header = new HashMap<Object, Object>();
		header.put("msg_id", Utils.getMsgId());
		header.put("module", "dev_owner");
		header.put("action", "ADD");
		header.put("send_to", deviceid);
		header.put("body_len", "0");
		// 发送TCP连接并绑定账号
		bindTCPDevice(mContext, body, header, ip);
	}

	private void bindTCPDevice(Context mContext, Map<Object, Object> body,
			Map<Object, Object> header, String ip) {

		// Each camera gets its own TcpTools; only non-null replies with result OK reach
		// responseTCPBind. Other replies are never counted, so completion cannot be reached and
		// the 969 timeout ends the wait.
		TcpTools tcpTools = new TcpTools(new TcpTools.OnReciveData() {

			@Override
			public void onReciveData(TcpTools.E_TYPE_TCP result, String jsondata) {

				if (jsondata != null) {
					if (result == TcpTools.E_TYPE_TCP.OK) {
						responseTCPBind(jsondata);
					}
				}
			}
		}, myHandler);
		tcpTools.setmSocketAddr(ip);
		// The request payload is the header and body maps joined by JsonFactory.
		tcpTools.setmSendData(JsonFactory.create(header, body));
		tcpTools.startConnect();

	}

	private void responseTCPBind(String jsonData) {
		// The counter is raised before parsing, so a reply that cannot be parsed still counts
		// toward completion.
		mBindCount++;
		String result = "";
		String devid = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONObject body = jsonObject.getJSONObject("body");
			devid = jsonObject.getJSONObject("header").optString("send_to");
			result = body.optString("result_code");
			body.optString("owner");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Result code "0" means success: the device-list broadcast is sent and message 1 marks the
		// camera's row as bound.
		if ("0".equalsIgnoreCase(result)) {
			getActivity().sendBroadcast(
					new Intent(
							"com.meldelin.app.ivycamera.layer1.devicelistchangereceiver"));
			Message message = myHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("devid", devid);
			message.what = 1;
			message.setData(bundle);
			myHandler.sendMessage(message);
			mBindSuccessCount++;
		} else {
			// Message 2 has no case in myHandler; it only triggers the completion check.
			myHandler.sendEmptyMessage(2);
		}
	}
}
