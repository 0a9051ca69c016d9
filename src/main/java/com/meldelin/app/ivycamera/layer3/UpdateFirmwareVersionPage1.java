/*
 * Shows the progress of a firmware upgrade that is already running, driven by broadcasts on
 * ACTION_RECEIVER_DEVICE_LIST_CHAGNGE. Each broadcast carries a progress code and a status flag.
 * The receiver maps them to a bar value in a download half and an install half, or to a failure
 * that returns to HomePage. Reaching 100 marks success, shows a dialog and, five seconds later,
 * returns home through handler. Until then a confirmation dialog holds back presses, and the
 * receiver is registered in initContent and unregistered in onDestroy.
 */
package com.meldelin.app.ivycamera.layer3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ipcamera.storage.VersionModel;
import com.meldelin.app.ivycamera.CustomDialog;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.NavigationPage;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.common.AnimProgressbar;
import com.meldelin.app.ivycamera.entity.task.CheckCameraIsUpgradTask;
import com.meldelin.app.ivycamera.layer1.HomePage;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.creative.library.util.LogUtil;

import java.util.Timer;

/**
 * 更新摄像机 固件版本界面
 * <p>
 * 显示更新进度信息
 */
public class UpdateFirmwareVersionPage1 extends NavigationPage {

	private final String TAG = UpdateFirmwareVersionPage1.class.getSimpleName();

	private VersionModel mVersionModel;
	private CustomDialog customDialog;
	private Timer progressBarTimer;
	private IAccountManager mAccountManager;

	private Integer mRole = 1;
	private String mDevId = "";
	private AnimProgressbar updProgressbar;
	private ImageView imgView;
	private TextView showWarn;
	
	// 广播
	public final static String ACTION_RECEIVER_DEVICE_LIST_CHAGNGE = "com.meldelin.app.ivycamera.layer3.devicelistchangereceiver";
	private myBroadcastReceiver receiver;
	private LocalDBManagerImpl mDbManager;
	/**
	 * Set only by updateUI when progress reaches 100. From then on back presses are no longer held
	 * by the dialog.
	 */
	boolean isUpgrateSuccess = false;

	/**
	 * Counts back-key events while the dialog is open. It is reset to 1 whenever the dialog is
	 * shown or confirmed.
	 */
	private int clickBackNum = 1;
	
	@Override
	public void initContent() {
		super.initContent();
		setTitle(getString(R.string.title_camera_upgrade));
		setContentView(R.layout.camera_update_firmware_pageplus);
		// With the back arrow hidden, leaving during the upgrade goes through onBackKey and the
		// dialog.
		backArrow.setVisibility(View.GONE);

		updProgressbar = (AnimProgressbar) findViewById(R.id.anim_btn);
		updProgressbar.setState(2); // 设为升级状态
		updProgressbar.setCurrentText(getString(R.string.downloaded_upgrate));
		
		imgView = (ImageView) findViewById(R.id.image_view);
		showWarn = (TextView) findViewById(R.id.warn_tv);

		registListener();
		mAccountManager = ManagerFactory.createAccountManager(handler);
		mToken = MySharedPreference.getInstance().getStringValue("user_login_token");

		Bundle bundle = getIntentBundle();
		mDevId = bundle.getString("dev_id");
		mRole = bundle.getInt("level");
		mDbManager = new LocalDBManagerImpl();
		mVersionModel = mDbManager.getVersionModel(mDevId);
		customDialog = new CustomDialog(mContext);
		customDialog.setOnCustomClickListener(new CustomDialog.OnCustomClickListener() {
			@Override
			public void onCustomClick(int tag, boolean check) {
				switch (tag) {
				case 2:
					dismissDialog();
					clickBackNum = 1;
					break;
				default:
					break;
				}
			}
		});
		
		customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				LogUtil.d(TAG, "setOnKeyListener");
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back events reaching the open dialog are counted from 1, so the third
					// counted event (value 4) before success dismisses the dialog and goes home.
					// Every back event is consumed by returning true.
					++clickBackNum;
					
					LogUtil.d(TAG, "setOnKeyListener KEYCODE_BACK True");
					
					if(customDialog.isShowing() && !isUpgrateSuccess && 4 == clickBackNum) {
						clickBackNum = 1;
						customDialog.dismiss();
						pageManager.startLayer1Page(HomePage.class, null, intent_flag);
					}
					
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onBackKey() {
		LogUtil.i(TAG, "onBackKey   True");
		// Before success, a back press shows the warning dialog and is consumed. Once the dialog
		// is open or the upgrade has succeeded, false hands the press back to the caller.
		if (!customDialog.isShowing() && !isUpgrateSuccess) {
			customDialog.show2(2, getString(R.string.downloaded_camera_firmware));
			clickBackNum = 1;
		} else {
			return false;
		}
		return true;
	}
	
	private void registListener() {
		receiver = new myBroadcastReceiver();
		IntentFilter filter = new IntentFilter(ACTION_RECEIVER_DEVICE_LIST_CHAGNGE);
		// From Android 13 on, the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		// Drops the pending five-second return to HomePage if the page is destroyed first.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	// 接受广播
	class myBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if (ACTION_RECEIVER_DEVICE_LIST_CHAGNGE.equals(action)) {
				// 更新界面UI
				int progress = CheckCameraIsUpgradTask.upgradingSeek/2;
				
				final String devId = intent.getStringExtra("CheckCameraTask");
 
				// progress starts as half of CheckCameraIsUpgradTask.upgradingSeek, so a seek of
				// 60 gives 30. A missing progress extra defaults to 3 and reaches the progress
				// branch, while codes 6, 1 and 2 end the page at once and return home.
				int up_progress = intent.getIntExtra("progress", 3);
				if (up_progress == 6) {
					finish();
					pageManager.startLayer1Page(HomePage.class, null, intent_flag);
					showMessage(getString(R.string.update_fail) + "," + getString(R.string.download_firmware_failed));
				} else if (up_progress == 1) {
					showMessage(getString(R.string.not_find_sd_card));
					finish();
					pageManager.startLayer1Page(HomePage.class, null, intent_flag);
				} else if (up_progress == 2) {
					showMessage(getString(R.string.firmware_error));
					finish();
					pageManager.startLayer1Page(HomePage.class, null, intent_flag);
				} else {
					// 更新进度条
					boolean isUpdateSuccess = intent.getBooleanExtra("status", false);
					LogUtil.i(TAG, "---打印status---" + isUpdateSuccess);
					
					// Download phase: progress stays at half the seek until code 5, which jumps to
					// 50 and switches to the install phase; status true ends either phase at 100.
					if (isFirstNumFour && !isUpdateSuccess) {
						
						// Code 4 ends the download with a failure and returns home. Code 5 sets 50
						// and clears isFirstNumFour so later broadcasts take the install branch,
						// and any other code shows half the seek.
						switch (up_progress) {
						case 1: // sd卡错误
							showMessage(getString(R.string.update_fail) + "," + getString(R.string.not_find_sd_card));
							finish();
							pageManager.startLayer1Page(HomePage.class, null, intent_flag);
							break;
						case 2: // 固件错误
							showMessage(getString(R.string.update_fail) + "," + getString(R.string.firmware_error));
							finish();
							pageManager.startLayer1Page(HomePage.class, null, intent_flag);
							break;
						case 5: // 下载成功
							showMessage(getString(R.string.firmware_download_complete));
							progress = 50;
							isFirstNumFour = false;
							break;
						case 4: // 下载失败
							finish();
							pageManager.startLayer1Page(HomePage.class, null, intent_flag);
							showMessage(getString(R.string.update_fail) + "," + getString(R.string.download_firmware_failed));
							break;
					
						default:
							break;
						}
					} else {
						if (isUpdateSuccess) {
							progress = 100;
						} else if (progress != 100) {
							// For example, a seek of 60 halves to 30 and shows as 80. Only status
							// true, or a halved seek of exactly 100, gives 100 and the success
							// path.
							progress = 50 + progress;
						}
					}
					
					showProgress(progress);
				}
			}
		}
	}
	
	private void showProgress(int progress) {
		// Every call switches the bar to state 1. Only exactly 100 triggers the success dialog and
		// the delayed return home.
		updProgressbar.setState(1);
		updProgressbar.setProgressText("", progress);
		if (progress == 100) {
			updateUI();
			updProgressbar.setCurrentText(getString(R.string.upgrade_success));
			// 延迟进行跳转
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
					pageManager.startLayer1Page(HomePage.class, null, intent_flag);
				}
			}, 5000);
		}
	}
	
	/**
	 * Passed to every startLayer1Page call here. Together NEW_TASK and CLEAR_TASK clear the
	 * existing task when an intent carries them.
	 */
	private static int[] intent_flag = new int[] { Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK };
	/**
	 * Handles no messages. It is the account manager's callback target and the queue for the
	 * delayed return home that onDestroy cancels.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		};
	};

	private void updateUI(){
		imgView.setImageResource(R.drawable.icon_chenggong);
		showWarn.setVisibility(View.GONE);
		customDialog.show2(2, getString(R.string.downloaded_upgrated));
		
		// Set after the dialog is shown, so onBackKey and the dialog's key listener stop holding
		// the user on the page.
		isUpgrateSuccess = true;
	}
	
	/**
	 * True during the download phase; the receiver clears it on code 5.
	 */
	boolean isFirstNumFour = true;
	
	int Textpro = 0;
	
	/**
	 * Each run adds 20 to Textpro before showing it, so the fifth run reaches 100 and takes the
	 * success path. Exceptions from showProgress are dropped.
	 */
	Runnable Textrunable = new Runnable() {
		@Override
		public void run() {
			try {
				showProgress(Textpro += 20);
			} catch (Exception e) {
			}
		}
	};

}
