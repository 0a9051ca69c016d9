package com.meldelin.creative.library.p2p.support;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.meldelin.creative.library.p2p.support.task.ServiceTaskAction;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs the BaseServiceTasks that TaskExecutor sends: each on its own thread, after the task's
 * delay. Running tasks are kept by taskID; a start whose id is already running is ignored (callers
 * that want a fresh run stop the old one first), and a stop cancels the task and forgets it.
 */
public final class TaskService extends Service {

	/** The package name + ".support.taskservice". */
	public static final String ACTION_URL = MyApplication.getInstance().getPackageName() + ".support."
			+ TaskService.class.getSimpleName().toLowerCase(Locale.ENGLISH);

	private static final String TAG = TaskService.class.getSimpleName();

	private static final Map<String, BaseServiceTask<?>> runningTasks = new HashMap<String, BaseServiceTask<?>>();

	private static TaskService instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		Serializable action = intent.getSerializableExtra("data_task_action");
		Serializable data = intent.getSerializableExtra("data_task_list");
		LogUtil.d(TAG, "onStartCommand, action: " + action + ", data: " + data);
		if (ServiceTaskAction.ACTION_START == action && data instanceof BaseServiceTask) {
			startTask((BaseServiceTask<?>) data);
		} else if (ServiceTaskAction.ACTION_STOP == action && data instanceof String) {
			stopTask((String) data);
		} else {
			LogUtil.w(TAG, "onStartCommand, unknown request, action: " + action + ", data: " + data);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void startTask(final BaseServiceTask<?> task) {
		final String id = task.getTaskID();
		synchronized (runningTasks) {
			if (runningTasks.containsKey(id)) {
				LogUtil.w(TAG, "startTask, task is running, ignore: " + id);
				return;
			}
			runningTasks.put(id, task);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (task.getDelay() > 0) {
						SystemClock.sleep(task.getDelay());
					}
					if (isCurrent(id, task)) {
						LogUtil.d(TAG, "Task begin: " + id);
						task.run();
						LogUtil.d(TAG, "Task end: " + id);
					}
				} catch (RuntimeException e) {
					LogUtil.e(TAG, "Task fail: " + id, e);
				} finally {
					synchronized (runningTasks) {
						if (runningTasks.get(id) == task) {
							runningTasks.remove(id);
						}
					}
				}
			}
		}, "Task-" + id);
		thread.start();
	}

	private static boolean isCurrent(String id, BaseServiceTask<?> task) {
		synchronized (runningTasks) {
			return runningTasks.get(id) == task;
		}
	}

	private static void stopTask(String id) {
		BaseServiceTask<?> task;
		synchronized (runningTasks) {
			task = runningTasks.remove(id);
		}
		if (task == null) {
			LogUtil.d(TAG, "stopTask, no running task: " + id);
			return;
		}
		cancel(task);
	}

	private static void cancel(BaseServiceTask<?> task) {
		try {
			LogUtil.d(TAG, "cancel task: " + task.getTaskID() + ", result: " + task.cancel());
		} catch (RuntimeException e) {
			// A task cancelled before its execute() built its handler fails here.
			LogUtil.w(TAG, "cancel task fail: " + task.getTaskID(), e);
		}
	}

	/**
	 * Cancels every running task and stops the service.
	 */
	public static void stopFromSelf() {
		List<BaseServiceTask<?>> tasks;
		synchronized (runningTasks) {
			tasks = new ArrayList<BaseServiceTask<?>>(runningTasks.values());
			runningTasks.clear();
		}
		for (BaseServiceTask<?> task : tasks) {
			cancel(task);
		}
		TaskService service = instance;
		if (service != null) {
			service.stopSelf();
		}
	}
}
