/*
 * Runs step one of camera setup. Each resume opens a QR scanner while no device id is held, and
 * starts a fresh TimeCount that blinks the lamp image. onActivityResult checks the scan with
 * getDeviceId and getDeviceType; an accepted scan starts GetBindWayTask, and the Next button
 * passes the id on to SmartLinkStep2Page. Every way out of the page cancels the timer first, since
 * it would otherwise keep ticking.
 */
package com.meldelin.app.ivycamera.layer2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.task.GetBindWayTask;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.app.ivycamera.util.debug.ConfigDebugModeClickCountListener;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.zxing.CaptureActivity;

public class SmartLinkStep1Page extends NavigationPage {

	private static final int REQUEST_CODE_FOR_QRCODE = 5;

	private ImageView mLamp;
	private TextView mRedNoFlicker;
	private Button mBtnNext;

	private TimeCount mTimeCount;
	private boolean mFlag = false;
	/**
	 * Device id from the last accepted scan, set as a side effect of getDeviceId. Next clears it,
	 * so coming back to this page opens the scanner again.
	 */
	private String mDevId;

	@Override
	public void onResume() {
		if (TextUtils.isEmpty(mDevId)) {
			Intent intent = new Intent(mContext, CaptureActivity.class);
			getActivity().startActivityForResult(intent, REQUEST_CODE_FOR_QRCODE);
		}
		// 1,000,000,000 ms with 1000 ms ticks makes the timer run until it is cancelled. A new one
		// is built on every resume, after the one before is cancelled.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		mTimeCount = new TimeCount(1000000000, 1000);
		mTimeCount.start();
		super.onResume();
	}

	@Override
	protected void clickBackBtn() {
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.clickBackBtn();
	}

	@Override
	public boolean onBackKey() {
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		return super.onBackKey();
	}

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.page_smartlink1);
		tvMiddleTitle.setText(R.string.prapare_camera);

		mRedNoFlicker = (TextView) findViewById(R.id.tv_red_no_flicker);
		// Wraps the existing label text in <u> tags so Html.fromHtml renders it underlined.
		mRedNoFlicker.setText(Html.fromHtml("<u>" + mRedNoFlicker.getText().toString() + "</u>"));
		mLamp = (ImageView) findViewById(R.id.iv_lamp);

		mRedNoFlicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTimeCount != null) {
					mTimeCount.cancel();
				}
				pageManager.startLayer2Page(SmartLinkHelpNoRedPage.class, null);
			}
		});

		mBtnNext = (Button) findViewById(R.id.tv_next);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTimeCount != null) {
					mTimeCount.cancel();
				}
				Bundle bundle = new Bundle();
				bundle.putString("devid", mDevId);
				pageManager.startLayer2Page(SmartLinkStep2Page.class,bundle);
				mDevId = null;
			}
		});

		// The extra entry to AddDeviceByMDNSPage2 is wired only when the config enables it, and
		// the page opens only once the listener's count() returns true.
		if (AnalyticsUtil.getInstance().getConfig().isEnableShowOtherBindWay()) {
			findViewById(R.id.tv_other_bind_way).setOnClickListener(new View.OnClickListener() {
				private ConfigDebugModeClickCountListener listener = new ConfigDebugModeClickCountListener();

				@Override
				public void onClick(View v) {
					boolean isOK = listener.count();
					if (isOK) {
						showMessage("Deverloper mode already.");
						pageManager.startLayer2Page(AddDeviceByMDNSPage2.class, null);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK leaves the page. An accepted scan must contain the fixed
		// type code, give a non-empty id and have exactly that code as its type field; otherwise
		// the page goes back and shows the retry message.
		if (requestCode == REQUEST_CODE_FOR_QRCODE) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String qrResult = bundle.getString("result");
				if (qrResult.contains("00010002")) {
					String newDevID = getDeviceId(qrResult);
					LogUtil.d("newDevID=" + newDevID);
					if (TextUtils.isEmpty(newDevID)) {
						clickBackBtn();
						showMessage(getString(R.string.code_is_erroe_please_retry));
					} else {
						if (getDeviceType(qrResult) != null && "00010002".equals(getDeviceType(qrResult))) {
							// Only this branch starts GetBindWayTask with the stored login token
							// and makes Next clickable.
							String token = MySharedPreference.getInstance().getStringValue("user_login_token");
							GetBindWayTask task = new GetBindWayTask(newDevID, token);
							TaskExecutor.startTask(task);
							mBtnNext.setClickable(true);
						} else {
							clickBackBtn();
							showMessage(getString(R.string.code_is_erroe_please_retry));
						}
					}

				} else {
					clickBackBtn();
					showMessage(getString(R.string.code_is_erroe_please_retry));
				}
			} else {
				clickBackBtn();
			}
		}
	}

	/**
	 * Parses the first comma-separated part as key:value and returns the value, also storing it in
	 * mDevId. For "id:CAM1,type:X" the first part "id:CAM1" splits into two fields, giving "CAM1".
	 * A part with no colon or with two colons gives "" and leaves mDevId unchanged.
	 */
	public String getDeviceId(String qrResult) {
		String result = "";
		if (TextUtils.isEmpty(qrResult)) {
			result = "";
		} else {
			if (qrResult.contains(",")) {
				String devPart = qrResult.split(",")[0];
				if (devPart.contains(":")) {
					String[] fields = devPart.split(":");
					if (fields.length == 2) {
						mDevId = fields[1];
						result = mDevId;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Uses the same key:value parsing on the second comma part, but only when the text has exactly
	 * two parts. "id:CAM1,type:X" gives "X", while "id:CAM1,type:X,extra" gives "".
	 */
	public String getDeviceType(String qrResult) {
		String result = "";
		if (TextUtils.isEmpty(qrResult)) {
			result = "";
		} else {
			if (qrResult.contains(",")) {
				String[] parts = qrResult.split(",");
				if (parts.length==2) {
					String devPart = parts[1];
					if (devPart.contains(":")) {
						String[] fields = devPart.split(":");
						if (fields.length == 2) {
							result = fields[1];
						}
					}
				}
			}
		}
		return result;
	}
	/**
	 * Alternates the lit and gray lamp image on each 1000 ms tick, so one full blink takes two
	 * seconds. onFinish is empty because the timer is cancelled long before it ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(mFlag){
				mFlag = false;
				mLamp.setImageResource(R.drawable.smartlink1);
			}else{
				mFlag = true;
				mLamp.setImageResource(R.drawable.smartlink1gray);
			}
			
		}

	}

}
