/*
 * Asks the server for the current firmware version of every stored device, saves it, and records
 * whether a newer firmware is offered. execute builds the handler thread and loads the device
 * list, then doTask sends one version request per device. Each OK 3015 reply is saved and followed
 * by checkCameraIsNew, whose 3027 reply fills the update details and may raise a once-a-day
 * notification. endTaskFlag counts finished devices, and the thread is stopped when that count
 * equals the device count.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.meldelin.app.ipcamera.storage.DeviceModel;
import com.meldelin.app.ipcamera.storage.VersionModel;
import com.meldelin.app.ivycamera.HubActivity;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.CheckCameraFirmwareResult;
import com.meldelin.app.ivycamera.entity.device.CheckUpdateResult;
import com.meldelin.app.ivycamera.entity.device.DeviceInfo;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.manager.impl.LocalDBManagerImpl;
import com.meldelin.app.ivycamera.util.ActivityUtil;
import com.meldelin.app.ivycamera.util.DateUtil4Camera;
import com.meldelin.app.ivycamera.util.NotificationUtil;
import com.meldelin.app.ivycamera.util.WifiUtils;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.util.LogUtil;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;

/**检查设备各软硬件版本号并写入数据库*/
public class CheckVersionTask extends BaseServiceTask<Boolean> {

	private static final long serialVersionUID = 8088550574789481049L;
	
	protected static final String TAG = CheckVersionTask.class.getSimpleName();
	private static final String TAG_NOTIFY = "notify";
	
	private transient LocalDBManagerImpl mDbManager;
	private List<DeviceInfo> info;
	private transient IAccountManager accountManager;
	private transient HandlerThread thread;
	private transient Handler handler = null;
	/**
	 * One count per finished device: either its 3027 reply arrives or its 3015 reply fails.
	 * Compared with info.size() to decide when to stop.
	 */
	public int endTaskFlag = 0;

    public CheckVersionTask() {
        this.taskID = CheckVersionTask.class.getName();
    }
	
	@Override
	protected boolean executeCheck() {
		boolean result = true;
		if(!WifiUtils.getInstance().isNetworkConnected()){
			LogUtil.w(TAG, "isNetworkConnected false, cancel task.");
			result = false;
		}else{
			result = isRunning;
		}
		return result;
	}

	@Override
	protected Boolean execute() {
		LogUtil.d(TAG, "execute()");
		getAccountManager();
		// With no stored devices nothing is sent, so endTask is called at once to stop the
		// handler thread.
		if (info!=null&&info.size()>0) {
			doTask();
		} else {
			endTask();
		}
		
		return true;
	}

	/**
	 * Builds the thread, handler, database manager and device list only while handler is null.
	 * execute relies on this to fill info before checking it.
	 */
	public void getAccountManager() {
		if (handler == null) {
			thread = new HandlerThread("Thread_CheckVersion");
			thread.setDaemon(true);
			thread.start();
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					int what = msg.what;
					if (3027 == what) {								//检查应用软硬件版本
						// One count per 3027 reply, null or not. The task ends only when the count
						// equals the device count; with 3 devices, the third reply ends
						// it.
						endTaskFlag++;
						CheckUpdateResult response = (CheckUpdateResult) msg.obj;
						if (response != null) {
							for (DeviceModel mCameraInfo : info) {
								if (mCameraInfo.getDev_id().equals(
										response.getDevId())) {
									VersionModel mVersion = new VersionModel();
									mVersion.setDev_id(response.getDevId());
									mVersion.setPlatform(response.getPlatform());
									mVersion.setAlias(response.getiAlias());
									mVersion.setRole_level(response.getiRoleLevel());
									mVersion.setSoftware_id(response.getiSoftwareId());
									mVersion.setSvn_version(response.getiSvnVersion());
									mVersion.setVersion(response.getVersion());
									// A non-null data block means the server offers a newer
									// firmware. Its details are copied into the saved record and
									// the device's new-version flag is set.
									if (response.getData() != null) {
										LogUtil.d(TAG, "device new version:" + true);
										MySharedPreference
												.getInstance()
												.setBooleanValue(
														"flag_device_have_new_version"
																+ response
																		.getDevId(),
														true);
										mVersion.setVersion_name(response
												.getData().getVersionName());
										mVersion.setDownload_url(response
												.getData().getDownloadUrl());
										mVersion.setFlag(response.getData()
												.getFlag());
										mVersion.setBug_repair(response.getData()
												.getBugRepair());
										mVersion.setNote(response.getData()
												.getNote());
										mVersion.setMd5(response.getData().getMd5());
										mVersion.setPromulgrator(response.getData()
												.getPromulgrator());
										mVersion.setRelease_time(response.getData()
												.getReleaseTime());
										mVersion.setModify_time(response.getData()
												.getModifyTime());
										mVersion.setDisabled(response.getData()
												.getDisabled());
										// 设备有新版本
										mVersion.setDisplay_version(response.getData().getDisplayVersion());
										// The update notification is raised only when the notify
										// setting is on; the version is saved either way.
										if (MySharedPreference.getInstance()
												.getBooleanValue(
														"config_show_update_notify")){
											checkFlap(mCameraInfo);
										}
									} else {
										MySharedPreference
												.getInstance()
												.setBooleanValue(
														"flag_device_have_new_version"
																+ response
																		.getDevId(),
														false);
									}
									mDbManager.insertOrUpdateVersionInfo(mVersion);

								}
							}
						}
						if (endTaskFlag == info.size()) {
							endTask();
						}
						return;
					} else if (3015 == what) {
						CheckCameraFirmwareResult response = (CheckCameraFirmwareResult) msg.obj;
						// A null or failed 3015 reply is counted as finished here, because no
						// checkCameraIsNew request, and so no 3027 reply, follows it.
						if (response == null || !response.isOK()) {
							endTaskFlag++;
							// With 2 devices, a failed 3015 for one device and a 3027 reply for
							// the other bring the count to 2 and end the task.
							if (endTaskFlag == info.size()) {
								endTask();
							}
						}
						if (response != null) {
							if (response.isOK()) {
								for (DeviceModel mCameraInfo : info) {
									if (mCameraInfo.getDev_id().equals(
											response.getDeviceId())) {
										VersionModel mVersion = new VersionModel();
										mVersion.setDev_id(response.getDeviceId());
										mVersion.setSoftware_id(response
												.getSoftware_id());
										mVersion.setSvn_version(response
												.getSvn_version());
										mVersion.setPlatform(response.getPlatform());
										mVersion.setAlias(response.getAlias());
										mVersion.setRole_level(response.getRoleLevel());
										mVersion.setVersion(response.getVersion());
										mVersion.setDisplay_version(response.getVersion());
										mDbManager.insertOrUpdateVersionInfo(mVersion);
										// Sends the follow-up new-version query; its reply arrives
										// as a 3027 message.
										accountManager.checkCameraIsNew(
												mVersion.getSvn_version(),
												mVersion.getSoftware_id(),
												mVersion.getPlatform(),
												mVersion.getDev_id(),
												mVersion.getAlias(),
												mVersion.getRole_level(),
												mVersion.getVersion());
									}
								}
							}
						}
					}
				}
			};
			if (mDbManager == null) {
				mDbManager = new LocalDBManagerImpl();
			}
			info =  mDbManager.getDeviceList();
			accountManager = ManagerFactory.createAccountManager(handler);
		}
	}
	//表示要不要弹出通知
	private void checkFlap(DeviceModel result){
		// Notifies at most once per formatted date for each device. An empty stored value or a
		// different date notifies and stores today's date; today's date already stored means no
		// notification.
		if(TextUtils.isEmpty(MySharedPreference.getInstance().getStringValue(TAG_NOTIFY+result.getDev_id()))){
			isNotify(result,true);
			MySharedPreference.getInstance().setStringValue(TAG_NOTIFY+result.getDev_id(),getFormatDate());
		}else if(MySharedPreference.getInstance().getStringValue(TAG_NOTIFY+result.getDev_id()).equals(getFormatDate())){
			isNotify(result,false);
		}else{
			isNotify(result,true);
			MySharedPreference.getInstance().setStringValue(TAG_NOTIFY+result.getDev_id(),getFormatDate());
		}
	}
	
	private void isNotify(DeviceModel result,boolean bool){
		// Only devices with role level 1 get a notification, and a false flag does nothing.
		if(bool&&result.getRole_level()==1){
			Intent intent = new Intent(IPCApplication.getInstance()
					.getBaseContext(), HubActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			DeviceInfo mDeviceInfo=new DeviceInfo();
			mDeviceInfo.setDev_id(result.getDev_id());
			mDeviceInfo.setRole_level(result.getRole_level());
			intent.putExtra("device_info", mDeviceInfo);
			Context myContext =IPCApplication.getInstance();
			String title=myContext.getResources().getString(R.string.device_version_check_notify_title);
			String deviceName = result.getAlias();
			// Falls back to a name made from the device ID when the device has no alias.
			if (TextUtils.isEmpty(deviceName)) {
				deviceName = ActivityUtil.getDeviceName(result.getDev_id());	
			}
			// The device name fills {0}, placed before the localized content string.
			String content=MessageFormat.format("{0}"+myContext.getResources().getString(R.string.device_version_check_notify_content),deviceName);
			NotificationUtil.showNewNotify(intent, title, content);
		}
	}
	
	/**
	 * checkFlap compares these formatted strings, so whether a notification repeats depends on
	 * this format.
	 */
	private String getFormatDate(){
		Calendar cal = Calendar.getInstance();
		return DateUtil4Camera.formatDisplayDate(cal.getTime());
	}

	/**
	 * Stops the looper, which discards any messages still queued, and notifies anything waiting on
	 * the thread's monitor.
	 */
	private void endTask() {
		thread.quit();
		synchronized (thread) {
			try {
				thread.notify();
			} catch (Exception e) {
				LogUtil.e(TAG, "CheckVersionTask error.", e);
			}
		}
	}
	
	/**
	 * Both flags are cleared before each request, so a device whose reply never comes is left as
	 * having no new version and not upgrading.
	 */
	public void doTask(){
		LogUtil.d(TAG, "doTask begin.");
		String token=MySharedPreference.getInstance().getStringValue(
				"user_login_token");
        for (DeviceModel di: info) {
            LogUtil.d(TAG, "dev_id: " + di.getDev_id());
			// 设备没有新版本
			MySharedPreference.getInstance().setBooleanValue(
					"flag_device_have_new_version" + di.getDev_id(),
					false);
			// 设备没有升级
			MySharedPreference.getInstance().setBooleanValue(
					"flag_device_upgrade_now" + di.getDev_id(),
					false);
			// Uses the stored login token for every device; each reply comes back to the handler
			// as a 3015 message.
			accountManager.getCameraVersion(di.getDev_id(),
					token,
					di.getAlias(),di.getRole_level());
		}
		LogUtil.d(TAG, "doTask end.");
	}

}
