/*
 * Asks the account manager whether a newer app version exists. On a positive reply it records a
 * preference flag and can post a notification, at most once per displayed date. execute() first
 * builds a daemon handler thread and an account manager bound to its handler, then sends the
 * request. The reply arrives later as a message on that thread, and after a successful reply the
 * thread's looper is quit.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.HubActivity;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.CheckUpdateResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.util.DateUtil4Camera;
import com.meldelin.app.ivycamera.util.NotificationUtil;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.util.LogUtil;

import java.util.Calendar;

/**
 * Check app version.
 */
public class CheckAppVersionTask extends BaseServiceTask<Boolean> {

	private static final long serialVersionUID = 8088550574789481049L;

	protected static final String TAG = CheckAppVersionTask.class
			.getSimpleName();

	/**
	 * Created on the first call to getAccountManager and reused while it is non-null.
	 */
	private transient Handler handler = null;
	private transient HandlerThread thread;
	private transient IAccountManager accountManager;

	/**
	 * Filled from the installed package info; it stays 0 if the package lookup fails.
	 */
	private int versionCode = 0;

	{
		taskID = CheckAppVersionTask.class.getName();
	}

	/**
	 * Although it returns nothing, it builds the reply handler and account manager on the first
	 * call and reads versionCode on every call.
	 */
	public void getAccountManager() {
		if (handler == null) {
			thread = new HandlerThread("Thread_CheckVersion");
			thread.setDaemon(true);
			thread.start();
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Only message code 3029 is handled, and its obj must be a CheckUpdateResult.
					// A null result or any code other than "0" leaves the flag, the notification
					// and the thread untouched.
					if (msg.what == 3029) {
								CheckUpdateResult result = (CheckUpdateResult)msg.obj;
								if (result != null && ("0").equals(result.getResultCode())) {
									LogUtil.d(TAG, "app new version:true");
									MySharedPreference
											.getInstance()
											.setBooleanValue(
													"flag_app_have_new_version",
													true);
									if (MySharedPreference
											.getInstance()
											.getBooleanValue(
													"config_show_update_notify"))
										checkFlap();
									// Stops the looper after a success, so later messages sent to
									// this handler are not processed.
									endTask();
								}
						}
				};
			};
			accountManager = ManagerFactory.createAccountManager(handler);
		}
		try {
			versionCode = IPCApplication.getInstance().getPackageManager()
					.getPackageInfo(
							IPCApplication.getInstance().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
     * Check flap.
     */
	private void checkFlap() {
		 // The last notification date is stored under the key TAG. If it equals today's formatted
		 // date, nothing is shown; otherwise the notification is posted and today's date is
		 // stored. For example, a second positive reply on the same day shows nothing.
		 if(TextUtils.isEmpty(MySharedPreference.getInstance().getStringValue(TAG))){
             isNotify(true);
             MySharedPreference.getInstance().setStringValue(
                     TAG,getFormatDate());
         }else{
             if(MySharedPreference.getInstance().getStringValue(TAG).equals(getFormatDate())){
                 isNotify(false);
             }else{
                 isNotify(true);
                 MySharedPreference.getInstance().setStringValue(
                         TAG,getFormatDate());
             }
         }
	}

	private void isNotify(boolean isNotify) {
        if (isNotify) {
            Intent intent = new Intent(IPCApplication.getInstance()
                    .getBaseContext(), HubActivity.class);
            intent.putExtra("app_update_tag", true);
            // Opening the notification starts HubActivity in a fresh task, carrying the
            // app_update_tag extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
           Context context = IPCApplication.getInstance();
           String title = context.getResources().getString(R.string.app_version_is_new_notify_title);
           String text = context.getResources().getString(R.string.app_version_is_new_notify_content);
            NotificationUtil.showNewNotify(intent, title,text);
        }
    }

	private String getFormatDate() {
         Calendar cal = Calendar.getInstance();
         // checkFlap compares these strings, so its once-per-date rule follows whatever
         // granularity formatDisplayDate produces.
         return DateUtil4Camera.formatDisplayDate(cal.getTime());
     }
	@Override
	protected boolean executeCheck() {
		// Uses the inherited isRunning flag as the check result instead of a constant true.
		return isRunning;
	}

	@Override
	protected Boolean execute() {
		LogUtil.d(TAG, "execute()");
		getAccountManager();
		// Returns true as soon as the request is issued; the outcome is handled asynchronously by
		// the handler.
		doTask();
		return true;
	}

	private void endTask() {
		// Quitting the looper ends the handler thread; notify wakes any thread waiting on its
		// monitor.
		thread.quit();
		synchronized (thread) {
			try {
				thread.notify();
			} catch (Exception e) {
				LogUtil.e(TAG, "PushServiceTask error.", e);
			}
		}
	}

	public void doTask() {
		// Requires accountManager to have been created by getAccountManager, since it is null
		// before that.
		accountManager.checkAppIsNew(IPCApplication.mVersionCode, 18L,
				"4.4.4");
	}

}
