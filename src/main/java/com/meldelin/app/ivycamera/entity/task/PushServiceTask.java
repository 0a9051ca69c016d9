/*
 * Registers or unregisters this device for push on the server. It retries until a push user id is
 * stored and until the server accepts. execute builds a daemon HandlerThread and an account
 * manager, sends the request, then blocks in waitTask until endTask sets taskEnded and notifies,
 * so the caller's thread is held for the whole exchange. Replies and retry ticks are handled on
 * the handler thread. Subclasses see other replies through responseHandler, and the task ends
 * after it returns.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.entity.PushAction;
import com.meldelin.app.ivycamera.entity.ResponseResult;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.util.PushUtils;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.util.LogUtil;

/**
 * push服务任务 . <br>
 * 
 */
public abstract class PushServiceTask extends BaseServiceTask<Boolean> {
	public static String TAG = PushServiceTask.class.getSimpleName();
	private final static int PEROID = 1000;
	private transient HandlerThread thread;
	protected transient Handler handler = null;
	private int delay = 3000;
	private PushAction action;
	private static final long serialVersionUID = 8471333186502862542L;
	private static final int HANDLER_PUSH = 999;
	private transient IAccountManager mAccountManager;
	private String userToken;
	/**
	 * endTask sets this under the thread's monitor and waitTask's loop reads it, so an end that
	 * comes before the wait starts is not missed.
	 */
	private transient boolean taskEnded = false;

	/**
	 * Hook for replies with codes other than HANDLER_PUSH, 3035 and 3045; endTask runs right after
	 * it returns.
	 */
	protected void responseHandler(Message msg) {

	}

	private IAccountManager getAccountMgmt() {
		if (mAccountManager == null) {
			thread = new HandlerThread("Thread-register-push");
			thread.setDaemon(true);
			thread.start();
			handler = new Handler(thread.getLooper()) {

				@Override
				public void handleMessage(Message msg) {
					if (HANDLER_PUSH == msg.what) {
						doTask();
					} else if (3035 == msg.what) {
						boolean isOK = false;
						Object obj = msg.obj;

						if (obj instanceof ResponseResult) {
							isOK = ((ResponseResult) obj).isOK();
						}
						if (!isOK) {
							// Result code 10020006 removes pending retries and ends the task
							// before the shared failure path below runs.
							if (obj instanceof ResponseResult && "10020006".equals(((ResponseResult) obj).getResultCode())) {
								handler.removeMessages(HANDLER_PUSH);
								endTask();
								LogUtil.d(TAG, "RegisterPushServiceTask failed. token invailed");
							}
							// Any failed response stores status "0" and schedules a retry
							// with backoff.
							MySharedPreference.getInstance().setStringValue("push_register_status", "0");

							retryRequest();
						} else {
							MySharedPreference.getInstance().setStringValue("push_register_status", "1");

							// 记录推送服务已bind成功
							PushUtils.setBind(isOK);
							handler.removeMessages(HANDLER_PUSH);
							endTask();
							LogUtil.d(TAG, "RegisterPushServiceTask success.");
						}
					} else if(3045 == msg.what){
						// A 3045 message clears the user token through the account manager and
						// leaves the task running.
						getAccountMgmt().clearToken(userToken);
					}else{
						responseHandler(msg);
						endTask();
					}
				}
			};
			mAccountManager = ManagerFactory.createAccountManager(handler);
		}
		return mAccountManager;
	}

	protected void endTask() {
		thread.quit();
		synchronized (thread) {
			try {
				taskEnded = true;
				thread.notify();
			} catch (Exception e) {
				LogUtil.e(TAG, "PushServiceTask error.", e);
			}
		}

	}

	/**
	 * Loops on taskEnded so a spurious wakeup does not return early, and skips the wait entirely
	 * if endTask already ran.
	 */
	private void waitTask() {
		synchronized (thread) {
			try {
				while (!taskEnded) {
					thread.wait();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "PushServiceTask error.", e);
			}
		}

	}

	/**
	 * Sent delays grow from 3000 to 40000 ms and then stay there. The cap applies before sending,
	 * so delay itself can read 41000 after a send.
	 */
	protected void retryRequest() {
		LogUtil.w(TAG, "Retry request after " + delay + ".");
		if (delay >= 40000){
			delay = 40000;
		}
		handler.sendEmptyMessageDelayed(HANDLER_PUSH, delay);
		delay += PEROID;
	}

	public PushServiceTask(PushAction action, String userToken) {
		this.taskID = PushServiceTask.class.getSimpleName();
		this.userToken = userToken;
		this.action = action;
	}

	@Override
	protected boolean executeCheck() {
		return isRunning;
	}

	@Override
	public boolean cancel() {
		// Removes a queued retry so the handler fires no further doTask after cancel.
		handler.removeMessages(HANDLER_PUSH);
		return super.cancel();
	}

	/**
	 * Chooses register or unregister by action. With no push_user_id stored, it only schedules
	 * another attempt, which keeps repeating while the task runs.
	 */
	protected void doTask() {
		LogUtil.d(TAG, "isRunning:"+ isRunning);
		if (isRunning) {

			String userId = MySharedPreference.getInstance().getStringValue("push_user_id");
			LogUtil.d(TAG, "PushServiceTask, action: " + action + ", SOFTWARE_ID: 18, provider: aurora,  userId: "
					+ userId + ", DEVICE_TYPE: android");
			LogUtil.d(TAG, "userId:"+userId);
			if (!TextUtils.isEmpty(userId)) {
				LogUtil.d(TAG, "action:"+action);
				if (PushAction.ACTION_REGISTER == action) {
					getAccountMgmt().registerPush(18L, "aurora", userId,
							"android", userToken);
					LogUtil.d(TAG, "register:userId:"+userId);
				} else {
					LogUtil.d(TAG, "unregister:userId:"+userId);
					getAccountMgmt().unRegisterPush(18L, "aurora", userId,
							"android", userToken);
				}
			} else {
				// userId不存在，重试
				retryRequest();
			}

		}
	}

	@Override
	protected Boolean execute() {
		getAccountMgmt();
		LogUtil.d(TAG, "dotask");
		doTask();
		waitTask();
		return true;
	}
}
