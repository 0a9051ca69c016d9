/*
 * Shows a waiting screen while an SD card formats, then checks the result. A Timer fakes progress
 * on an AnimProgressbar, and then asks the device manager for storage info. Success opens the SD
 * card management page. mHandler runs UI ticks and delayed re-queries on the main thread, and
 * handler receives the manager's replies. The device comes from the "FORMAT_DEVID" bundle entry,
 * and onDestroy stops the timer and both queues.
 */
package com.meldelin.app.ivycamera.layer3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.meldelin.app.ivycamera.BaseDevicePage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.common.AnimProgressbar;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.entity.device.GetDeviceStoreInfoResult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.util.ThreadUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SDCard格式化中页面
 * 
 */
public class SDCardFormatPage extends BaseDevicePage {

	private AnimProgressbar progressBar;
	private Timer time;

	private IDeviceManager deviceManager;
	private String devId;

	public static final int FORMAT_WAITING = 1;
	public static final int GET_SDCARD_INFOS = 2;
	public static final int SHOW_SDCARD_INFOS = 3;

	/**
	 * initContent builds deviceManager with this handler, so its replies arrive here. The two
	 * codes passed to responseMsgAndShowError are the same ones tested in the failure branch
	 * below.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (responseMsgAndShowError(msg, true, new String[] { "10020022", "10020029" })) {
				Object obj = msg.obj;
				switch (msg.what) {
				case 1023:
					if (obj instanceof GetDeviceStoreInfoResult) {
						final GetDeviceStoreInfoResult result = (GetDeviceStoreInfoResult) obj;
						// On success the page waits three seconds, showing the full bar and
						// success text. It then opens the management page with the new total and
						// free sizes and closes itself. Either listed code triggers another query
						// through GET_SDCARD_INFOS five seconds later, which repeats while those
						// codes come back. Any other failure leaves the page waiting.
						if (result.isOK()) {
							progressBar.setProgressText("", 100);
							progressBar.setCurrentText(getString(R.string.sdcard_format_success));
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									final Bundle data = new Bundle();
									data.putSerializable("device_info", deviceInfo);
									data.putLong("total", result.getTotal());
									data.putLong("free", result.getFree());
									pageManager.startLayer3Page(DeviceSDCardMgmtPage.class, data);
									finish();
								}
							}, 3000);
						} else if (result.getResultCode().equals("10020022") || result.getResultCode().equals("10020029")) {
							// 特殊透传：此时为SD卡格式化时状态异常，需继续做SD卡情况查询
							mHandler.sendEmptyMessageDelayed(GET_SDCARD_INFOS, 5000);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FORMAT_WAITING:
				progressBar.setProgressText("", msg.arg1);
				break;
			case GET_SDCARD_INFOS:
				deviceManager.getDeviceStoreInfo(devId);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initContent() {
		super.initContent();
		setContentView(R.layout.page_device_sdcard_format);
		setTitle(getString(R.string.sdcard_format_title));
		// The back arrow is hidden, and onBackKey below returns true without calling the
		// superclass.
		backArrow.setVisibility(View.GONE);
		deviceManager = ManagerFactory.createDeviceManager(handler);

		deviceInfo = (DeviceInfo) getIntentBundle().getSerializable("FORMAT_DEVID");
		devId = deviceInfo.getDev_id();

		time = new Timer();
		progressBar = (AnimProgressbar) findViewById(R.id.progressbar);
		progressBar.setState(1);
		progressBar.setCurrentText(getString(R.string.sdcard_formating));
		ThreadUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				doTask();
			}
		});
	}

	// wait for seconds
	int progress = 0;

	private void doTask() {
		// The timer ticks every 1000 ms from time zero on its own thread and adds 3 each tick. The
		// 32nd tick, at 31 s, reaches 96. The 33rd cancels the timer and queries storage info
		// directly. Progress goes through mHandler so views are touched on the main thread.
		time.schedule(new TimerTask() {

			@Override
			public void run() {

				if (progress < 96) {
					progress += 3;

					Message msg = mHandler.obtainMessage();
					msg.what = FORMAT_WAITING;
					msg.arg1 = progress;
					mHandler.sendMessage(msg);

				} else {
					// finished
					time.cancel();
					deviceManager.getDeviceStoreInfo(devId);
				}

			}
		}, 0, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (time != null) {
			// Clearing both queues keeps the 3-second page switch and the 5-second retries from
			// running after destruction.
			time.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void clickBackBtn() {
		super.clickBackBtn();
	}

	@Override
	public boolean onBackKey() {
		return true;
	}

}
