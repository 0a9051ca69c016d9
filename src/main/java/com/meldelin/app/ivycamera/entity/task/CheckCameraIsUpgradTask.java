/*
 * Polls one camera's firmware upgrade on its own handler thread and reports each step as a
 * device-list-change broadcast. executeCheck builds the thread, handler, account manager and a
 * push receiver, sends the first request through doTask, then blocks in waitTask until endTask
 * sets taskEnded. Each reply queues RETRY_TASK five seconds later, which calls doTask again. The
 * static stateFlag picks whether doTask asks for the upgrade state or the camera version, and the
 * static upgradingSeek holds a rough percentage for the UI. The task ends on a terminal upgrade
 * state, a higher svn version, a push result, or the six-minute EXIT_TASK timeout.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.meldelin.app.ipcamera.storage.VersionModel;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.entity.PushResult;
import com.meldelin.app.ivycamera.entity.device.CheckCameraFirmwareResult;
import com.meldelin.app.ivycamera.entity.device.UpgradeStateResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.p2p.support.TaskExecutor;
import com.meldelin.creative.library.util.LogUtil;

public class CheckCameraIsUpgradTask extends BaseServiceTask<Boolean> {

	private static final long serialVersionUID = -7810188352197884107L;
	public static String BROADCAST_RECEIVER_ACTION_UPGRADE="com.meldelin.app.ivycamera.entity.task.BroadcastReceiver";
	protected static final String TAG = CheckCameraIsUpgradTask.class
			.getSimpleName();
	/**
	 * Delay in milliseconds between one reply and the next request, passed to
	 * sendEmptyMessageDelayed.
	 */
	private static final int PEROID = 5000;
	/**
	 * RETRY_TASK and EXIT_TASK are handler what codes of their own, handled beside the reply codes
	 * 3015 and 3059 in the same handleMessage.
	 */
	public static final int RETRY_TASK = 1230;
	public static final int EXIT_TASK = 1231;
	/**
	 * Static, so it is shared by every instance and reset by each constructor. Starting from 0 in
	 * steps of 4 it reaches 100 after 25 replies and then stays there.
	 */
	public static int upgradingSeek=0;					//升级进度
	/**
	 * 0 makes doTask ask for the upgrade state, 1 makes it ask for the camera version; only
	 * upgrade state 5 sets it to 1.
	 */
	public static int stateFlag=0;						//表示任务运行到哪一步
	private transient IAccountManager mAccountManager;
	private transient HandlerThread thread;
	protected transient Handler handler = null;
	private VersionModel mVersionModel;
	private String userToken;
	private BroadcastReceiver receiver;
	/**
	 * Read and written only while holding the thread's monitor. The while loop in waitTask checks
	 * it, so a notify that comes before the wait is not lost.
	 */
	private transient boolean taskEnded;

	/**
	 * Resets the shared progress and step to 0, so every new task starts with the upgrade-state
	 * query.
	 */
	public CheckCameraIsUpgradTask(VersionModel mVersionModel,String userToken) {
        this.taskID = mVersionModel.getDev_id();
        this.mVersionModel=mVersionModel;
        this.userToken=userToken;
        upgradingSeek=0;
        stateFlag=0;
    }

    /**
     * A receiver is registered on every call, but the thread, handler and account manager are
     * built only while mAccountManager is null. The manager is built around this handler, which
     * gets the 3015 and 3059 messages carrying the reply objects.
     */
    private IAccountManager getAccountMgmt() {
		receiver = new UpgradeBroadcastReceiver();
		IntentFilter filter = new IntentFilter(CheckCameraIsUpgradTask.BROADCAST_RECEIVER_ACTION_UPGRADE);
		// With RECEIVER_NOT_EXPORTED, only broadcasts from this app reach the receiver.
		IPCApplication.getInstance().registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);	
		if (null == this.mAccountManager) {
			thread = new HandlerThread("Thread-Check-Camera-Upgrad");
			thread.setDaemon(true);
			thread.start();
			handler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					int what = msg.what;

					if (3015 == what) {							//获取设备软硬件版本
						// Adds 4 only at 96 or below, so the value never passes 100. For example,
						// 96 becomes 100, and 100 stays 100.
						if(upgradingSeek<=96){
							upgradingSeek+=4;
						}
						IPCApplication
						.getInstance().sendBroadcast(
						new Intent(
						"com.meldelin.app.ivycamera.layer3.devicelistchangereceiver"));
						// The next poll is queued before the reply is checked, so a failed or
						// not-yet-newer reply still leads to another request. Only the success
						// path below removes it.
						handler.sendEmptyMessageDelayed(RETRY_TASK, PEROID);						//开始下一次请求设备升级的状态
						if (msg.obj instanceof CheckCameraFirmwareResult) {
							CheckCameraFirmwareResult response = (CheckCameraFirmwareResult) msg.obj;
							if ((response != null)) {
								if(response.isOK()){	
									// The upgrade counts as finished only when the reported svn
									// version is strictly higher than the stored one. With 120
									// stored, a reply of 121 ends the task, while 120 keeps
									// polling.
									if(response.getSvn_version()>
									MySharedPreference.getInstance().getIntValue(
									"flag_last_version"+mVersionModel.getDev_id())){		//设备已更新至最新版本
										MySharedPreference
												.getInstance().setBooleanValue(
														"flag_device_upgrade_now"
																+ mVersionModel
																		.getDev_id(),
														false);
										upgradingSeek=100;									//修改升级进度
										Intent intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
										intentUpgrade.putExtra("status",true);
										intentUpgrade.putExtra("CheckCameraTask","CheckCameraTask");
										mVersionModel.setSvn_version(response
												.getSvn_version());
										mVersionModel.setPlatform(response
												.getPlatform());
										mVersionModel.setDisplay_version(response
												.getVersion());
										mVersionModel.setVersion(response
												.getVersion());
										MySharedPreference
												.getInstance()
												.setBooleanValue(
														"flag_device_have_new_version"
																+ mVersionModel
																		.getDev_id(),
														false);
										// Saves the new version fields so the device list shows
										// the installed firmware.
										DaoFactory.createVersionDao().insertOrReplace(
												mVersionModel);
										IPCApplication
										.getInstance().sendBroadcast(
										intentUpgrade);
										// Drops the retry queued at the top of this branch before
										// the looper is stopped.
										handler.removeMessages(RETRY_TASK);
										endTask();			
									}
								}
							}
						}
					}else if (RETRY_TASK == what) {
						doTask();
					} else if (EXIT_TASK == what) { 										//结束任务
						// arg1 is 6 only for the timeout message built in doTask, and only that
						// value adds a progress extra.
						int progress=msg.arg1;
						MySharedPreference.getInstance().setBooleanValue(
										"flag_device_upgrade_now"
												+ mVersionModel.getDev_id(),
										false);
						Intent intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
						intentUpgrade.putExtra("status",false);
						if(progress==6){
							intentUpgrade.putExtra("progress",6);
						}
						intentUpgrade.putExtra("CheckCameraTask","CheckCameraTask");
						IPCApplication.getInstance().sendBroadcast(intentUpgrade);
						endTask();
					}else if (3059 == what) { 	//升级进度	
						Intent intentUpgrade=null;
						if(msg.obj instanceof UpgradeStateResult){
							UpgradeStateResult mUpgradeStateResult = (UpgradeStateResult)msg.obj;
							if(mUpgradeStateResult != null){								//返回的升级状态说明
								if(mUpgradeStateResult.isOK()){
									LogUtil.d("测试", "result.getProgress() = "+mUpgradeStateResult.getProgress());
									// Device states map to the progress page's codes: 1 (done) is
									// sent as status true, 2 (failed) as 2 (firmware error), 4 stays
									// 4, 0 and 5 are passed through, and 3 and unknown states send no
									// progress value.
									switch(mUpgradeStateResult.getProgress()){
									case 0:													//还没升级（请发送开始升级）
										intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");		
										intentUpgrade.putExtra("progress",0);
										// This removes any queued retry, but the shared code after
										// the switch queues a new one, so polling goes on at state
										// 0.
										handler.removeMessages(RETRY_TASK);
										break;
									case 1:													//升级成功即为最新版本
										MySharedPreference.getInstance().setBooleanValue(
												"flag_device_upgrade_now"
														+ mVersionModel.getDev_id(),
												false);
										upgradingSeek=100;									//修改升级进度
										intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
										intentUpgrade.putExtra("status",true);
										intentUpgrade.putExtra("CheckCameraTask","CheckCameraTask");
										handler.removeMessages(RETRY_TASK);
										endTask();	
										break;
									case 2:													//升级失败
										MySharedPreference.getInstance().setBooleanValue(
												"flag_device_upgrade_now"
														+ mVersionModel.getDev_id(),
												false);
										upgradingSeek=100;									//修改升级进度
										intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
										intentUpgrade.putExtra("status",false);
										intentUpgrade.putExtra("CheckCameraTask","CheckCameraTask");
										intentUpgrade.putExtra("progress",2);
										handler.removeMessages(RETRY_TASK);
										endTask();	
										break;
									case 3:													//检验升级包成功
										intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
										break;
									case 4:													//升级包下载失败
										MySharedPreference.getInstance().setBooleanValue(
												"flag_device_upgrade_now"
														+ mVersionModel.getDev_id(),
												false);
										upgradingSeek=100;									//修改升级进度
										intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
										intentUpgrade.putExtra("status",false);
										intentUpgrade.putExtra("CheckCameraTask","CheckCameraTask");
										intentUpgrade.putExtra("progress",4);
										handler.removeMessages(RETRY_TASK);
										endTask();	
										break;
									case 5:													//已触发远程升级
										intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
										intentUpgrade.putExtra("CheckCameraTask","CheckCameraTask");
										intentUpgrade.putExtra("progress",5);
										// Progress drops back to 0 and is then raised to 4 by the
										// step after the switch, so this broadcast follows a
										// reading of 4.
										upgradingSeek=0;
										// The next doTask asks for the camera version, whose 3015
										// reply is handled by the branch above.
										stateFlag=1;										//表示执行检查设备软硬件的版本
										break;
									default:
										intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
										break;
									}										
								}
								// Runs for every non-null reply, OK or not. After states 1, 2 and
								// 4 the value is already 100 and stays there.
								if(upgradingSeek<=96){
									upgradingSeek+=4;
								}
								// A reply that is not OK still sends a bare broadcast, so
								// listeners refresh anyway.
								if(intentUpgrade==null){
									intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
								}
								IPCApplication.getInstance().sendBroadcast(intentUpgrade);
								handler.sendEmptyMessageDelayed(RETRY_TASK, PEROID);	
							}
						}
					}
				}
			};
			mAccountManager = ManagerFactory.createAccountManager(handler);
		}

		return mAccountManager;
	}
	
	/**
	 * Sends the request chosen by stateFlag, then queues an EXIT_TASK timeout. Each call queues
	 * its own timeout, so the earliest one fires six minutes after the first request. Only the
	 * looper's quit in endTask drops them, because quit discards pending messages.
	 */
	public void doTask() {
		switch(stateFlag){
		case 0:
			mAccountManager.getCameraUpgradeState(userToken,
					mVersionModel.getDev_id());										//获取升级进度
			break;
		case 1:
			mAccountManager.getCameraVersion(
					mVersionModel.getDev_id(), userToken, mVersionModel
					.getAlias(), mVersionModel.getRole_level());					//重新执行一次检查设备软件硬件的版本
			break;
		default:
			break;
		}
		Message msg=handler.obtainMessage();
		msg.what=EXIT_TASK;
		msg.arg1=6;
		// 6 × 60 × 1000 = 360000 ms. arg1 = 6 becomes the progress extra in the EXIT_TASK branch.
		handler.sendMessageDelayed(msg, 6*60*1000);									//6分钟没反应就退出
	}

	/**
	 * Unregisters the receiver and stops the looper, which discards any queued retry or timeout.
	 * It then sets taskEnded and notifies under the thread's monitor to release waitTask.
	 */
	protected void endTask() {
		if(receiver!=null){
			IPCApplication.getInstance().unregisterReceiver(receiver);
		}
		thread.quit();
		synchronized (thread) {
			try {
				taskEnded=true;
				thread.notify();
			} catch (Exception e) {
				LogUtil.e(TAG, "PushServiceTask error.", e);
			}
		}
	}

	/**
	 * Blocks the thread that called executeCheck until endTask has run. An exception, such as an
	 * interrupt, also ends the wait.
	 */
	private void waitTask() {
		synchronized (thread) {
			try {
				while(!taskEnded){
					thread.wait();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "DownLoadPushTask error.", e);
			}
		}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread. It reads and changes the
	 * outer task's fields and static progress.
	 */
	class UpgradeBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(CheckCameraIsUpgradTask.BROADCAST_RECEIVER_ACTION_UPGRADE.equals(intent.getAction())){
				Object extra = intent.getSerializableExtra("PushResult");
				// Intents without a serialized PushResult are ignored, and the task keeps polling.
				if(!(extra instanceof PushResult)){
					return;
				}
				PushResult result  = (PushResult) extra;
				LogUtil.d("UpgradeBroadcastReceiver","result = "+result.isStatus());
				// A failed push ends the task whatever device it names, and reports progress 6 as
				// the timeout does.
				if(!result.isStatus()){
					MySharedPreference.getInstance().setBooleanValue(
									"flag_device_upgrade_now"
											+ mVersionModel.getDev_id(),
									false);
					Intent intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
					intentUpgrade.putExtra("status",false);
					intentUpgrade.putExtra("progress",6);
					intentUpgrade.putExtra("CheckCameraTask","CheckCameraTask");
					LogUtil.d("UpgradeBroadcastReceiver","//1.=============");
					IPCApplication.getInstance().sendBroadcast(intentUpgrade);
					endTask();
				}else{
					// A successful push is acted on only when it names this task's device;
					// otherwise polling goes on.
					if(result.getDev_id().equals(mVersionModel.getDev_id())){
						LogUtil.d("PushMessageReceiver", "PushMessageReceiver_checkCameraUpgradeTask");
						Intent intentUpgrade =new Intent("com.meldelin.app.ivycamera.layer3.devicelistchangereceiver");
						intentUpgrade.putExtra("status",result.isStatus());
						intentUpgrade.putExtra("CheckCameraTask","CheckCameraTask");
						if(result.isStatus()){
							upgradingSeek=100;									//修改升级进度
							// Starts a fresh version check so the stored versions and new-version
							// flags reflect the installed firmware.
							TaskExecutor.startTask(
								new CheckVersionTask());					//若是升级成功，则再调一遍，检测版本检测是否有新的OTA升级包
						}
						MySharedPreference.getInstance().setBooleanValue(
								"flag_device_upgrade_now"
										+ mVersionModel.getDev_id(),
								false);
						MySharedPreference.getInstance().setBooleanValue(
								"flag_device_have_new_version"
										+ mVersionModel.getDev_id(),
								false);
						IPCApplication.getInstance().sendBroadcast(intentUpgrade);
						handler.removeMessages(RETRY_TASK);
						endTask();
					}
				}
				
			}
		}
		
	}

	@Override
	protected Boolean execute() {
		// Returns null; the polling and waiting are done in executeCheck.
		return null;
	}

	@Override
	protected boolean executeCheck() {
		// The handler and account manager must exist before doTask, which uses both. waitTask must
		// come last because it blocks until the task ends.
		getAccountMgmt();
		doTask();
		waitTask();
		return false;
	}
	
	@Override
	public boolean cancel() {
		// Clears the device's upgrading flag before the base class cancels.
		MySharedPreference.getInstance().setBooleanValue(
				"flag_device_upgrade_now"
						+ mVersionModel.getDev_id(),
				false);
		return super.cancel();
	}

}
