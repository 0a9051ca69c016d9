/*
 * Runs P2P file uploads and downloads as an Android started service, driven by intents whose
 * "action" extra selects start, open, stop, pause or resume. At most two tasks sit in the running
 * queue, further tasks are pushed onto a waiting stack, and the next one is popped when a task
 * finishes, stops or finally fails. Each running task gets a MyP2PListener, kept in a map by task
 * ID, whose callbacks write status and offset to a per-account database and broadcast progress and
 * results to P2PStatusReceiver. Connection checks and transfer calls run on a thread pool, while
 * the queues and listener map are also touched from the thread that handles intents.
 */
package com.meldelin.creative.library.p2p.support;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.tw.norvimex.IStatusListener;
import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.P2PBeanDao;
import com.tw.norvimex.db.P2PStatus;
import com.tw.norvimex.db.SourceType;
import com.meldelin.creative.library.p2p.entity.P2PAction;
import com.meldelin.creative.library.p2p.entity.P2PActionStatus;
import com.meldelin.creative.library.p2p.entity.P2PTask;
import com.meldelin.creative.library.p2p.entity.TransferInfo.TransferState;
import com.meldelin.creative.library.p2p.entity.task.InitP2PServiceTask;
import com.meldelin.creative.library.p2p.support.task.FileCancelTask;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.MyApplication;
import com.meldelin.creative.library.util.ThreadUtil;
import com.meldelin.creative.library.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;

public final class P2PFileTransportService extends Service{

	/**
	 * Built from the package name, then ".support.", then the lowercase class name, so it begins
	 * with the package name and passes the prefix check in onStartCommand.
	 */
	public static final String ACTION_URL_TASK_SERVICE = MyApplication.getInstance().getPackageName()+".support."+P2PFileTransportService.class.getSimpleName().toLowerCase(Locale.ENGLISH);

	private static final String TAG = P2PFileTransportService.class.getSimpleName();

	/** 任务载体最大值,P2P只有2个通道(是否越大加载效果越好.) */
	private static final int MAX_CHANNEL_SIZE = 2;
	
	/** DB操作锁. */
	private Object dbLock = new Object();
	
	/** 任务失败最大重试次数. */
	private static final int TASK_MAX_RETRY_COUNT = 3;

	/** 正在运行的任务列表. */
	private Queue<P2PTask> runningTask;

	/** 等待的任务列表. */
	private Stack<P2PTask> waitTask;

	/** 任务ID与监听器的映射,用于停止正在运行的任务. */
	private Map<Long, MyP2PListener> listenerMap;
	
	/**
	 * Created lazily by getp2pDao() and null until that is first called, so code goes through the
	 * getter.
	 */
	private P2PBeanDao p2pDao;
	/**
	 * Database file name, resolved once from shared preferences inside getp2pDao() and then
	 * reused.
	 */
	private String p2pDBName;

	@Override
	public void onCreate() {
		super.onCreate();
		if (isLog()) {
			LogUtil.d(TAG, "LLYP2PFileTransportService.onCreate");
		}
		// 实例化runningTask
		runningTask = new ArrayBlockingQueue<P2PTask>(MAX_CHANNEL_SIZE);
		waitTask = new Stack<P2PTask>();
		// Hashtable methods are synchronized; entries are put from pool threads in
		// doDownload/doUpload and removed in clearTask.
		listenerMap = new Hashtable<Long, MyP2PListener>(4);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG,"onStartCommand begin.");
		// A null intent, or an action not prefixed by the package name, is ignored and falls
		// through to the default return value.
		if (intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		String actionUrl = intent.getAction();
		if (TextUtils.isEmpty(actionUrl) || !actionUrl.startsWith(MyApplication.getInstance().getPackageName())){
			return super.onStartCommand(intent, flags, startId);
		}
		// The "action" extra must be a P2PAction, otherwise nothing is dispatched; START, OPEN,
		// PAUSE and RESUME also read a P2PTask from the "task" extra.
		Serializable actionObj = intent.getSerializableExtra("action");
		LogUtil.d(TAG,"onStartCommand actionObj = "+actionObj);
		if (actionObj instanceof P2PAction) {
			P2PAction action = (P2PAction) actionObj;
			if (isLog()) {
				LogUtil.d(TAG, "onStartCommand P2PAction: " + action.name());
			}
			if (P2PAction.ACTION_START == action) {
				P2PTask task = (P2PTask) intent.getSerializableExtra("task");
				int retryCount = 0;
				startTask(task, retryCount);
			} else if (P2PAction.ACTION_OPEN == action) {
				P2PTask task = (P2PTask) intent.getSerializableExtra("task");
				int retryCount = 0;
				startTask(task, retryCount);
			} else if (P2PAction.ACTION_STOP == action) {
				// STOP reads "id" or "idList" from the intent itself rather than a task object.
				stopTask(intent);
			} else if (P2PAction.ACTION_PAUSE == action) {
				P2PTask task = (P2PTask)intent.getSerializableExtra("task");
				pauseTask(task);
			} else if (P2PAction.ACTION_RESUME == action) {
				P2PTask task = (P2PTask) intent.getSerializableExtra("task");
				int retryCount = 0;
				// Resume first reconciles the offset with the database before queueing the task;
				// see resumeTask.
				resumeTask(task, retryCount);
			}
		}
		if (isLog()) {
			LogUtil.d(TAG, "LLYP2PFileTransportService.onStartCommand end.");
		}
		return super.onStartCommand(intent, flags, startId);
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is reached only through start
		// intents.
		return null;
	}

	/**
	 * 下载任务,停止完成后需回调
	 */
	private class MyP2PListener extends IStatusListener {

		/**
		 * Time of the last progress broadcast, starting at construction, so progress arriving
		 * within 800 ms of the listener being created is not broadcast.
		 */
		private long countTimeStamp = System.currentTimeMillis();
		/**
		 * Time of the last progress write to the database, used to space those writes more than
		 * 3000 ms apart.
		 */
		private long progressSave2DBTimeStamp = System.currentTimeMillis();

		/**
		 * The task this listener reports for; retryCount is handed on to the next listener when
		 * onFailure retries.
		 */
		private P2PTask task;
		private int retryCount;

		public MyP2PListener(P2PTask task, int retryCount) {
			this.task = task;
			this.retryCount = retryCount;
		}
		
		/** 
		 * 取下一个任务并执行.
		 */
		private void gotoNextTask(){
			// 继续下一个任务
			P2PTask nextTask = resumeWaitTask();
			// resumeWaitTask returns null when the stack is empty or both channels are still busy;
			// a popped task starts as a new attempt with retry count 0.
			if (nextTask != null) {
				if (isLog()) {
					LogUtil.d(TAG, "gotoNextTask, nextTask begin.");
				}
				int nextRetryCount = 0;
				executeTask(nextTask, nextRetryCount);
			}else{
				if (isLog()) {
					LogUtil.d(TAG, "gotoNextTask, nextTask empty.");
				}
			}
		}

		@Override
		public void onFailure(long postion, int errorCode, String msg) {
			if (isLog()) {
				LogUtil.d(TAG, "p2p.onFailure, postion: " + postion + ", errorCode: "+errorCode+", errorMsg: " + msg+", task: "+task);
			}
			
			// Only a task whose bean status is still RUNNING is retried; any other status, such as
			// after a pause, skips the retry and falls through to the failure handling below.
			if (P2PStatus.STATUS_RUNNING != task.getP2PBean().getStatus()) {
				if (isLog()) {
					LogUtil.w(TAG, "p2p.onFailure, task is not running, no retry, status: " + task.getP2PBean().getStatus());
				}
				
			} else if (retryCount < TASK_MAX_RETRY_COUNT) {
				// The wait grows with the count: 5000, 10000 and 15000 ms for retries 1, 2 and 3,
				// sleeping on the thread that delivered the callback.
				retryCount++;
				if (isLog()) {
					LogUtil.w(TAG, "p2p.onFailure, retry again, retryCount: " + retryCount + ", wait "+ retryCount * 5000);
				}
				SystemClock.sleep(retryCount * 5000);
				if (isLog()) {
					LogUtil.e(TAG, "p2p.onFailure111--clearTask");
				}
				LogUtil.e("ClearTask", "//2.==============");
				// The task is cleared from the queues and listener map first, otherwise
				// addTaskQueue would see it as already running and refuse it; resumeTask then
				// reloads the stored offset and queues it with the raised count.
				clearTask(task);
				resumeTask(task, retryCount);
				return;
			}

			// Only a failure at position 0 deletes the target file; failures further in keep the
			// partial file along with the stored offset.
			if (0 == postion) {
				File deleteFile = new File(task.getTargetPath());
				deleteFile.delete();
			}
			// FAIL is stored as STATUS_PAUSE by updateTaskByState, while the broadcast below still
			// reports STATUS_FAIL with the error code and message.
			updateTaskByState(task, TransferState.FAIL, postion);
			LogUtil.e("ClearTask", "//3.==========msg===="+msg);
			sendMsg(task, P2PActionStatus.STATUS_FAIL,errorCode,msg);
			
			if (isLog()) {
				LogUtil.e(TAG, "p2p.onFailure222--clearTask");
			}
			LogUtil.e("ClearTask", "//3.==============");
			// Clearing frees this task's channel before gotoNextTask, whose resumeWaitTask pops
			// only when fewer than two tasks are running.
			clearTask(task);
			
			// 继续下一个任务
			gotoNextTask();
		
			// Debug-only log of whether the record, queue entries and listener mapping for this
			// task still exist; it changes no state.
			if (MyApplication.isDebugModel) {
				boolean exist = getp2pDao().isExist(task.getTaskID());
				if (isLog()) {
					LogUtil.d(TAG, "#onStop, DB check: " + exist
							+ ", runningTask check: " + runningTask.contains(task)
							+ ", waitingTask: " + waitTask.contains(task)
							+ ", listMapping: "
							+ listenerMap.containsKey(task.getTaskID()));
				}
			}

		}

		@Override
		public void onFinish(long postion) {
			if (isLog()) {
				LogUtil.d(TAG, "p2p.onFinish, postion: " + postion+", task: "+task);
			}
			// Once the record is FINISH, updateTaskByState discards any later status write for it.
			updateTaskByState(task, TransferState.FINISH, postion);
			sendMsg(task, P2PActionStatus.STATUS_FINISH);
			if(task!=null&&!TextUtils.isEmpty(task.getTargetPath())){
				String sourcePath = task.getTargetPath();
				LogUtil.d("onFinish", "sourcePath:"+sourcePath);
				String targetPath = GlobalConstants.P2PConstatnt.P2P_LOCALE_DOWNLOAD_TMP_PATH;
				LogUtil.d("onFinish", "targetPath:"+targetPath);
				// The finished file is moved out of the transfer target path into the shared
				// download folder, the one the file pages read.
				Utils.moveFile(sourcePath, targetPath);
			}
			if (isLog()) {
				LogUtil.e(TAG, "p2p.onFinish--clearTask");
			}
			LogUtil.e("ClearTask", "//4.==============");
			clearTask(task);
			
			// Thumbnail records are deleted after the move and clearTask; other finished records
			// stay in the database as FINISH.
			if (SourceType.TYPE_THUMNAIL == task.getP2PBean().getSourceType()) {
				//缩略图下载级存记录不需要保存
				p2pDao.deleteById(task.getP2PBean().getId());
			}
			
			// 继续下一个任务
			gotoNextTask();
		
			if (MyApplication.isDebugModel) {
				boolean exist = getp2pDao().isExist(task.getTaskID());
				if (isLog()) {
					LogUtil.d(TAG, "#onFinish, DB check: " + exist
							+ ", runningTask check: " + runningTask.contains(task)
							+ ", waitingTask: " + waitTask.contains(task)
							+ ", listMapping: "
							+ listenerMap.containsKey(task.getTaskID()));
				}
			}

		}

		@Override
		public void onProgress(long percent, int speed) {
			if (isLog()) {
				LogUtil.d(TAG, "p2p.onProgress, percent: " + percent+ ", speed(immediate): "+speed);
			}
			
			// The in-memory offset is updated on every callback, including throttled ones, so
			// cancelTask and stopTask read the latest value.
			task.getP2PBean().setOffset(percent);

			// A callback that comes less than 800 ms after the previous broadcast only records the
			// offset in memory. A broadcast goes out only after a gap of at least 800 ms.
			if (System.currentTimeMillis() - countTimeStamp < 800) {
				return;
			}
			
			//3秒保存一次到DB
			if (System.currentTimeMillis() - progressSave2DBTimeStamp > 3000) {
				progressSave2DBTimeStamp = System.currentTimeMillis();
				updateTaskByState(task,TransferState.RUNING, percent);
			}

			// The progress broadcast carries "task", "status", "int" (the value cast to int) and
			// "speed".
			Intent intent = new Intent(P2PStatusReceiver.ACTION_URL_BROADCAST_RECEIVER);
			intent.putExtra("task", task);
			intent.putExtra("status", P2PActionStatus.STATUS_PROGRESS);
			intent.putExtra("int", (int)percent);
			intent.putExtra("speed", speed);
			sendBroadcast(intent);
			
			// Reset only after a broadcast, so the 800 ms gap is measured from the last broadcast,
			// not from the last callback.
			countTimeStamp = System.currentTimeMillis();
			 
		}

		@Override
		public void onStart(long total) {
			if (isLog()) {
				LogUtil.d(TAG, "p2p.onStart, udpate status start, id: " + task.getP2PBean().getId());
			}
			// For a resumed task the bean offset here is the one resumeTask loaded from the
			// database.
			updateTaskByState(task,TransferState.RUNING, task.getP2PBean().getOffset());
			sendMsg(task, P2PActionStatus.STATUS_START);
			
			
			if (MyApplication.isDebugModel) {
				boolean exist = getp2pDao().isExist(task.getTaskID());
				if (isLog()) {
					LogUtil.d(TAG, "#onStart, DB check: " + exist
							+ ", runningTask check: " + runningTask.contains(task)
							+ ", waitingTask: " + waitTask.contains(task)
							+ ", listMapping: "
							+ listenerMap.containsKey(task.getTaskID()));
				}
			}

		}

		@Override
		public void onStop(long position) {
			if (isLog()) {
				LogUtil.d(TAG, "p2p.onStop, position: " + position+", task: "+task);
			}
			// A pause completes here: PAUSE replaces the stored status, the task leaves the
			// running queue and the next waiting task starts.
			updateTaskByState(task, TransferState.PAUSE, position);
			sendMsg(task, P2PActionStatus.STATUS_PAUSE);
			
			if (isLog()) {
				LogUtil.e(TAG, "p2p.onStop--clearTask");
			}
			LogUtil.e("ClearTask", "//5.==============");
			clearTask(task);
			
			// 继续下一个任务
			gotoNextTask();
		
			

			if (MyApplication.isDebugModel) {
				boolean exist = getp2pDao().isExist(task.getTaskID());
				if (isLog()) {
					LogUtil.d(TAG, "#onStop, DB check: " + exist
							+ ", runningTask check: " + runningTask.contains(task)
							+ ", waitingTask: " + waitTask.contains(task)
							+ ", listMapping: "
							+ listenerMap.containsKey(task.getTaskID()));
				}
			}
		}

	};

	/**
	 * Set true by cancelTask when it pulls a task out of waitTask and never reset; pauseTask only
	 * logs it.
	 */
	boolean isPauseStatus ;
	/**
	 * 暂停任务.
	 * @param task 任务
	 */
	private void pauseTask(P2PTask task) {
		long id = task.getTaskID();
		LogUtil.d(TAG, "pauseTask begin, id: "+id);
		// A task ID of 0 or below is rejected with a warning only.
		if (id > 0) {
			// A task already FINISH, or whose offset equals its size, is rewritten as FINISH at
			// full size instead of paused; for example offset 1024 of size 1024 counts as done.
			if(P2PStatus.STATUS_FINISH == task.getP2PBean().getStatus() || task.getP2PBean().getOffset() == task.getP2PBean().getSize()){
				//任务已完成，不可更新为暂停状态.
				this.updateTaskByState(task, TransferState.FINISH, task.getP2PBean().getSize());
				if(isLog()){
					LogUtil.w(TAG, "pauseTask fail, task status is finish, update to pause?");
				}
			}else{
				// The lookup depends on a FileCancelTask built from the ID comparing equal to the
				// queued task, and it must happen before cancelTask removes the task from
				// waitTask.
				boolean isWaiting = waitTask.contains(new FileCancelTask(id));
				cancelTask(id);
				// PAUSING is written straight to the DB for a task that was not waiting. onStop() later turns it into PAUSE.
				if (!isWaiting) {
					this.getp2pDao().updateStatus(id, P2PStatus.STATUS_PAUSING);
				}
			}
		}else{
			if(isLog()){
				LogUtil.w(TAG, "pauseTask fail, invlidate id.");
			}
		}
		if (isLog()) {
			LogUtil.w(TAG, "pauseTask isPauseStatus ="+isPauseStatus);
		}
		if (isLog()) {
			LogUtil.d(TAG, "pauseTask end.");
		}
		
		if (MyApplication.isDebugModel) {
			boolean exist = getp2pDao().isExist(task.getTaskID());
			if (isLog()) {
				LogUtil.d(TAG, "#pauseTask, DB check: " + exist
						+ ", runningTask check: " + runningTask.contains(task)
						+ ", waitingTask: " + waitTask.contains(task)
						+ ", listMapping: "
						+ listenerMap.containsKey(task.getTaskID()));
			}
		}
	}
	
	/**
	 * 恢复任务. (暂停或失败任务的恢复,如果任务已满将自动添加到等待队列中,否则执行任务)
	 * 
	 * @param task 任务
	 */
	private void resumeTask(P2PTask task, int retryCount) {
		if (isLog()) {
			LogUtil.d(TAG, "resumeTask begin, retryCount: " +retryCount);
		}

		// The stored record decides the offset; with no record the task keeps its own offset
		// unchanged.
		P2PBean dbTask =  getp2pDao().findById(task.getTaskID());
		if (dbTask != null) {
			// A stored offset equal to the size means the transfer is complete: offset 2048 of
			// 2048 is reported as FINISH and never queued.
			if (dbTask.getOffset() == dbTask.getSize()) {
				// 偏移量==总量，则认为已完成
				if (isLog()) {
					LogUtil.w(TAG, "resumeTask, offset is size, completed?");
				}
				
				this.updateTaskByState(task, TransferState.FINISH, dbTask.getSize());
				sendMsg(task, P2PActionStatus.STATUS_FINISH);
				
				LogUtil.e("ClearTask", "//1.==============");
				clearTask(task);
				return;
			} else {
				// 设置偏移量
				task.getP2PBean().setOffset(dbTask.getOffset());
			}
		}

		// 更新任务状态要在开始任务之前要前更新,以确保状态为等待执行
		updateTaskByState(task, TransferState.WAITING, task.getP2PBean().getOffset());
		
		// 启动任务.在恢复任务的时候也很有可能由于任务栈已满而将任务加入到等待任务列表中.
		startTask(task, retryCount);
	
		if (isLog()) {
			LogUtil.d(TAG, "resumeTask end.");
		}

		if (MyApplication.isDebugModel) {
			boolean exist = getp2pDao().isExist(task.getTaskID());
			if (isLog()) {
				LogUtil.d(TAG, "#resumeTask, DB check: " + exist
						+ ", runningTask check: " + runningTask.contains(task)
						+ ", waitingTask: " + waitTask.contains(task)
						+ ", listMapping: "
						+ listenerMap.containsKey(task.getTaskID()));
			}
		}
	}
	
	
	/**
	 * 开始等待的中的任务.
	 * 此处需要注意,当插入一个新的任务的时候相当于此任务中抢占了正在运行的队列资源,如果有等待中的任务也应该排队进行提交.
	 */
	private P2PTask resumeWaitTask(){
		if(isLog()){
			LogUtil.d(TAG, "resumeWaitTask begin.");
		}
		P2PTask result = null;
		// Locks on waitTask, the same lock addTaskQueue holds, so the size check and pop cannot
		// interleave with an add.
		synchronized (waitTask) {
			if(waitTask.isEmpty()){
				if(isLog()){
					LogUtil.d(TAG, "resumeWaitTask waitTask is empty, return.");
				}
			}else{
				// A waiting task is popped only when a channel is free, and waitTask is a stack, so
				// the most recently queued task runs first.
				if(runningTask.size() < MAX_CHANNEL_SIZE){
					// 从等待列表中出队列一个
					result = waitTask.pop();
				}
				if(isLog()){
					LogUtil.d(TAG, "resumeWaitTask waitTask end, task: "+result);
				}
			}
		}
		return result;
	}

	/**
	 * 开始任务.需要注意的是如果队列已满,任务将自动被添加到等待下载列表中.
	 * @param task 任务对象
	 * @retryCount 重试次数.注意第一次等于0;
	 */
	private void startTask(P2PTask task, int retryCount){
		
		// Whether the task runs now or waits is decided inside executeTask; its return value is
		// not used here.
		executeTask(task, retryCount);

		if (MyApplication.isDebugModel) {
			boolean exist = getp2pDao().isExist(task.getTaskID());
			// In debug mode only, the calling thread pauses 100 ms before the consistency log.
			SystemClock.sleep(100);
			if (isLog()) {
				LogUtil.d(TAG, "#startTask, DB check: " + exist
						+ ", runningTask check: " + runningTask.contains(task)
						+ ", waitingTask: " + waitTask.contains(task)
						+ ", listMapping: "
						+ listenerMap.containsKey(task.getTaskID()));
			}
		}
	}

	/**
	 * 停止任务并删除记录,并将该任务从等待中的任务中删除.
	 * @param intent 意图
	 */
	private void stopTask(Intent intent) {
		if (isLog()) {
			LogUtil.d(TAG, "stopTask begin.");
		}
		// "id" defaults to -1, so a missing or non-positive ID sends the request to the "idList"
		// branch.
		long id = intent.getLongExtra("id", -1);
		if (isLog()) {
			LogUtil.d(TAG, "Receiver stop task ,id: " + id);
		}
		if (id > 0) {
			
			//查看是否已经在运行队列中
			MyP2PListener listener = listenerMap.get(id);
			
			// For a running task cancelTask only asks the listener to stop; here the task is also
			// taken out of runningTask right away and reported as paused.
			cancelTask(id);
			if(listener!=null){
				//从运行队列中删除
				runningTask.remove(listener.task);
				
				updateTaskByState(listener.task,TransferState.PAUSE, listener.task.getP2PBean().getOffset());
				sendMsg(listener.task, P2PActionStatus.STATUS_PAUSE);
			}

			// The record is deleted whether the task was waiting or running; later
			// updateTaskByState calls for this ID find no record and write nothing.
			boolean result = getp2pDao().deleteById(id);
			if (isLog()) {
				LogUtil.d(TAG, "Remove task from local stop task , result: "
						+ result);
			}
		} else {
			long[] idList = intent.getLongArrayExtra("idList");
			if (idList != null) {

				// cancelTask takes varargs, so the whole array is cancelled in one call.
				cancelTask(idList);
				if (isLog()) {
					LogUtil.d(TAG,
							"Remove task list from local stop task , idList: "
									+ idList);
				}

				for (long tid : idList) {
					// Removal relies on FileCancelTask(tid) comparing equal to the queued task, as
					// in pauseTask.
					runningTask.remove(new FileCancelTask(tid));
					boolean result = getp2pDao()
							.deleteById(tid);
					
					if (isLog()) {
						LogUtil.d(TAG,"Remove task from local stop task , id: " + tid+ ", result: " + result);
					}
				}
			} else {
				if (isLog()) {
					LogUtil.w(TAG, "idList is null." + idList);
				}
			}
		}

		if (MyApplication.isDebugModel) {
			if (isLog()) {
				LogUtil.d(TAG, "#stopTask, DB check: "
						+ "runningTask check: " + runningTask.size()
						+ ", waitingTask: " + waitTask.size()
						+ ", listMapping: "
						+ listenerMap.size());
			}
		}
	}

	/**
	 * 删除任务对象与其判重的映射关系.同时判断具体执行判重的执行队列来剔除其中的任务对象.
	 * 
	 * @param task 任务
	 */
	private void clearTask(P2PTask task) {
		if (isLog()) {
			LogUtil.d(TAG, "==clearTask==: " + task.getTaskID());
		}
		// Each removal is a no-op when the task is absent, so clearing a task twice changes
		// nothing.
		if (runningTask.contains(task)) {
			runningTask.remove(task);
		}
		if (waitTask.contains(task)) {
			waitTask.remove(task);
		}
		// Without its mapping, later pause or stop requests for this ID find no listener and
		// cannot stop the transfer.
		listenerMap.remove(task.getTaskID());
	}
	
	/**
	 * 取消任务.如果waitTask中存在指定任务则直接移除,
	 * 并更新状态.<br>
	 * 如果存在于在运行的任务队列中，则执行P2P的取消操作，而不移除出runningTask队列.
	 * @param taskID 任务ID
	 */
	private void cancelTask(long... taskID) {
		
		for (long id : taskID) {
			
			FileCancelTask cancelTask = new FileCancelTask(id);
			LogUtil.e(TAG, "//2.cancelTask id: "+id);
			// Found in waitTask means the task never started, so no listener exists and the cancel
			// is complete in this branch.
			int idxTarget = waitTask.indexOf(cancelTask);
			if(-1!=idxTarget){
				P2PTask task = waitTask.remove(idxTarget);
				if (task == null) {
					if (isLog()) {
						LogUtil.w(TAG, "cancelTask fail, task is null, taskID: "+id);
					}
				}else{
					sendMsg(task, P2PActionStatus.STATUS_PAUSE);
					LogUtil.e(TAG, "//3.cancelTask , taskID: "+id);
					// Offset 0 leaves the stored offset unchanged, because updateTaskByState
					// writes an offset only when it is above 0.
					updateTaskByState(task, TransferState.PAUSE,0);
					LogUtil.d(TAG,"cancelTask ,sendMsg");
					isPauseStatus = true;
				}
				if (isLog()) {
					LogUtil.d(TAG, "Cancel waitTask, id: " + id);
				}
				
			}else{
				if (isLog()) {
					LogUtil.d(TAG, "Cancel runningTask, id: " + id);
				}
				// No listener is found when the task was already cleared, or when its pool
				// runnable has not yet reached listenerMap.put.
				MyP2PListener listener = listenerMap.get(id);
				LogUtil.d(TAG, "listener: "+listener);
			
				if (listener != null) {
					if (isLog()) {
						LogUtil.d(TAG, "Stop runningTask: " + id);
					}
					// PAUSING is not among the states updateTaskByState maps, so it is stored as
					// STATUS_PAUSE; the queue and map cleanup happens in onStop.
					updateTaskByState(listener.task,TransferState.PAUSING, listener.task.getP2PBean().getOffset());
					listener.stop();
				}else{
					if (isLog()) {
						LogUtil.d(TAG, "==clearTask==:exception");
					}
				}
				
				// 注意不移出runningTask,等待onStop()被调用的时候一并处理
			}
		}
	}

	/**
	 * Returns true only when the task entered runningTask; a task already running or waiting is
	 * refused without re-queueing, and a full queue pushes it onto waitTask and returns false.
	 */
	private boolean addTaskQueue(P2PTask task) {
		
		boolean addSuccess = false;
		synchronized (waitTask) {
			// Holding the waitTask lock makes the duplicate checks and offer/push one step with
			// respect to resumeWaitTask.
			if (runningTask.contains(task)) {
				if (isLog()) {
					LogUtil.w(TAG, "Task is running,return.");
				}
			} else if (waitTask.contains(task)) {
				if (isLog()) {
					LogUtil.w(TAG, "Task is wait to run,return.");
				}
			}else{
				// 队列已满时offer返回false
				addSuccess = runningTask.offer(task);
				if (!addSuccess) {
					// 任务栈满.此时任务为等待执行,P2PClientAgent.upload()不执行,且不回调onStart()
					waitTask.push(task);
				}
			}
		}

		return addSuccess;
	}
	
	private boolean check(P2PTask task, int retryCount){
		final String uid = task.getP2PBean().getP2p_uid();
		
		// On failure, up to TASK_MAX_RETRY_COUNT rounds of disconnect, reconnect, recheck and a
		// 2000 ms sleep follow, so a dead link costs about 6 s on the pool thread before giving
		// up.
		boolean isOK = P2PClientAgent.getInstance().checkConnect(uid);
		for (int i = 0; i < TASK_MAX_RETRY_COUNT && !isOK; i++) {
			if (isLog()) {
				LogUtil.d(TAG, "check, p2pinit: " + isOK);
			}
			// 先断开连接以释放资源
			if (!isOK) {
				P2PClientAgent.getInstance().disconnectAndUnmap(uid);
				P2PClientAgent.getInstance().connectByUID(uid);
			}
			isOK = P2PClientAgent.getInstance().checkConnect(uid);
			SystemClock.sleep(2000);
		}
		
		if (!isOK) {
			LogUtil.w(TAG, "Check and re-connect fail, uid: " + uid);
			// After every round fails, any init task for this uid is stopped and a new one
			// started, the task is stored as failed and a broadcast reports error code -2.
			final InitP2PServiceTask p2pInitTask = new InitP2PServiceTask(uid);
			TaskExecutor.stopTask(p2pInitTask.getTaskID());
			TaskExecutor.startTask(p2pInitTask);
			
			updateTaskByState(task, TransferState.FAIL, 0);
			sendMsg(task, P2PActionStatus.STATUS_FAIL, -2, "Download fail, check device or server connection status");
			
			// No listener exists yet at this point, so the task leaves runningTask directly and
			// the next waiting task is started here instead of from a listener callback.
			runningTask.remove(task);
			// 继续下一个任务
			executeTask(resumeWaitTask(), 0);
			return false;
		}
		
		return true;
	}
	
	/** 执行下载. */
	private void doDownload(final P2PTask task, final int retryCount) {
		// Runs on ThreadUtil's pool; the task already holds a channel in runningTask from
		// addTaskQueue.
		doTask(new Runnable() {
			
			@Override
			public void run() {
				if (isLog()) {
					LogUtil.d(TAG, "doDownload begin: "+String.valueOf(task));
				}
				// 检查连接状态和连接,失败则直接返回
				if(!check(task, retryCount)){
					return;
				}
				final MyP2PListener listener = new MyP2PListener(task, retryCount);
				// Registered before the transfer call so a cancel that arrives during the transfer
				// can find the listener and stop it.
				listenerMap.put(task.getTaskID(), listener);
				//判断下载缩略图
				if (SourceType.TYPE_THUMNAIL == task.getP2PBean().getSourceType()) {
					// Thumbnail downloads pass no size or offset; other downloads pass the stored
					// size and offset below.
					P2PClientAgent.getInstance().downloadThumbs(
							task.getP2PBean().getP2p_uid(),
							task.getSourcePath(),
							task.getTargetPath(),listener);
					
				}else{
					if (isLog()) {
						LogUtil.d(TAG, "doDownload begin: " + String.valueOf(task));
					}
					P2PClientAgent.getInstance().download(task.getP2PBean().getP2p_uid(),
							task.getSourcePath(),
							task.getTargetPath(),
							task.getP2PBean().getSize(),
							task.getP2PBean().getOffset(),
							listener);
				}
				if (isLog()) {
					LogUtil.d(TAG, "doDownload end.");
				}
			}
		});
	}
	
	/** 执行上传。如果未连接则先重新连接 */
	private void doUpload(final P2PTask task, final int retryCount) {
		doTask(new Runnable() {
			@Override
			public void run() {
				if (isLog()) {
					LogUtil.d(TAG,"doUpload begin: " + String.valueOf(task));
				}

				// 检查连接状态和连接,失败则直接返回
				if(!check(task, retryCount)){
					return;
				}
				
				final MyP2PListener listener = new MyP2PListener(task, retryCount);
				listenerMap.put(task.getTaskID(), listener);
				
				// Uploads pass the stored offset but no size.
				P2PClientAgent.getInstance()
						.upload(task.getP2PBean().getP2p_uid(),
								task.getSourcePath(),
								task.getTargetPath(), task.getP2PBean().getOffset(),listener);
				if (isLog()) {
					LogUtil.d(TAG, "doUpload end.");
				}
			}
		});
	}

	/**
	 * 执行任务.
	 * 
	 * 需要注意的是队列已满,任务将自动被添加到等待下载列表中.
	 * 
	 * @param task 任务
	 * @retryCount 重试次数.注意第一次等于0;
	 * @return 是否真正的执行了该任务
	 */
	private boolean executeTask(P2PTask task, int retryCount) {
		if(isLog()){
			LogUtil.d("executeTask begin, retryCount: "+retryCount+", task: "+task);
		}
		
		boolean isTaskExecuting = false;
		// A null task, as resumeWaitTask returns when nothing can run, returns false at once.
		if(task==null){
			
			if (isLog()) {
				LogUtil.d("executeTask task is null, return.");
			}
			return isTaskExecuting;
		}
		boolean addSuccess = addTaskQueue(task);
		LogUtil.d(TAG,"executeTask task addSuccess = "+addSuccess);
		// false means the task was already queued or was pushed onto waitTask; only a true result
		// starts a transfer.
		if (!addSuccess) {
			if (isLog()) {
				LogUtil.w(TAG, "Add to queue fail, task will be to add waitTask, return.");
			}
			return isTaskExecuting;
		}
		isTaskExecuting = true;
		
		LogUtil.d(TAG,"executeTask task task.isDownload() = "+task.isDownload()+","+task);

		if (task.isDownload()) {
			doDownload(task, retryCount);
		} else {
			doUpload(task, retryCount);
		}

		return isTaskExecuting;
	}

	/**
	 * 在线程池中执行任务.
	 */
	private void doTask(Runnable task) {
		// Hands the runnable to the shared ThreadUtil executor and returns without waiting for it.
		ThreadUtil.getInstance().execute(task);
	}
	
	/**
	 * 发送广播
	 * @param task 任务
	 * @param status 状态
	 */
	private void sendMsg(P2PTask task,P2PActionStatus status) {
		// Broadcast to P2PStatusReceiver's action with "task" and "status"; the overload below
		// adds "error_code" and "error_msg".
		Intent intent = new Intent(P2PStatusReceiver.ACTION_URL_BROADCAST_RECEIVER);
		intent.putExtra("task", task);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}
	
	private void sendMsg(P2PTask task,P2PActionStatus status,int error_code, String error_msg){
		Intent intent = new Intent(P2PStatusReceiver.ACTION_URL_BROADCAST_RECEIVER);
		intent.putExtra("task", task);
		intent.putExtra("status", status);
		intent.putExtra("error_code", error_code);
		intent.putExtra("error_msg", error_msg);
		sendBroadcast(intent);
	}
	
	/**
	 * 更新到数据库，并根据状态更新必要的字段.必要字段:状态和偏移量
	 * 
	 * @param task
	 * @param state
	 * @param offset
	 */
	private void updateTaskByState(P2PTask task, TransferState state, long offset) {
		if (isLog()) {
			LogUtil.d(TAG, "updateTaskByState: Enter into, the request state:  " + state.name() + ", offset: " + offset+", task: "+task);
		}
		// 获取更新的状态
		P2PStatus status = P2PStatus.STATUS_PAUSE;
		if (TransferState.FAIL == state) {
			status = P2PStatus.STATUS_PAUSE;
		} else if (TransferState.FINISH == state) {
			status = P2PStatus.STATUS_FINISH;
		} else if (TransferState.PAUSE == state) {
			status = P2PStatus.STATUS_PAUSE;
		} else if (TransferState.RUNING == state) {
			status = P2PStatus.STATUS_RUNNING;
		} else if (TransferState.WAITING == state) {
			status = P2PStatus.STATUS_WAITING;
		}
		
		// An offset of 0 or less never overwrites the bean or stored offset; cancelTask passing 0
		// leaves a stored 4096 as it is.
		if (offset > 0) {
			task.getP2PBean().setOffset(offset);
		}
		// dbLock keeps the find-then-update of a record from interleaving with other calls to this
		// method.
		synchronized (dbLock) {
			LogUtil.d(TAG,"updateTaskByState, dbLock-status="+status);
			// The in-memory status changes even when the database write below is skipped.
			task.getP2PBean().setStatus(status);
			try {
				long id = task.getP2PBean().getId();
				P2PBean currentBean = getp2pDao().findById(id);
				if (currentBean == null) {
					// TODO：可能在一次查询的瞬间被删除掉了
					if (isLog()) {
						LogUtil.w(TAG, "updateTaskByState: current p2pbean is null, "
								+ "Maybe delete sometime, return."
								+ "updateTaskByState: current p2pbean is null, "
								+ "Maybe delete sometime, return.");
					}
				} else if (P2PStatus.STATUS_FINISH != currentBean.getStatus()) {
					// Reached only when the stored status is not FINISH, so a late PAUSE or
					// RUNNING write never undoes a finished record; the new bean carries the
					// status, plus the offset when above 0.
					P2PBean updateBean = new P2PBean();
					updateBean.setStatus(status);
					if (offset > 0) {
						updateBean.setOffset(offset);
					}
					boolean result = getp2pDao().updateBySelective(id, updateBean);
					
					if(isLog()){
						LogUtil.d(TAG, "updateTaskByState, status: " + status+", result: "+result);
					}
					
				} else {
					if(isLog()){
						LogUtil.w(TAG, "updateTaskByState: The status is finish, udpate status discard, request status: " + status.name());
					}
				}
			} catch (Exception e) {
				// Database errors are logged and swallowed; the in-memory status has already been
				// set.
				LogUtil.e(TAG,"updateTaskByState: udpate status fail.", e);
			}
		}
	}

	private boolean isLog() {
		// Detailed logging is on only when LogUtil's level is 2 or lower.
		return LogUtil.getLogLevel() <= 2;
	}
	
	public static void stopServiceFromSelf() {
	}
	
	public P2PBeanDao getp2pDao() {
		if (p2pDao == null) {
			// One database per account, the file DaoFactory opens for the pages: "p2p-<account_id>.db",
			// or "p2p-default_user.db" when no account id is stored. Resolved once and cached.
			if (TextUtils.isEmpty(p2pDBName)) {
				SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("ivycamera", Context.MODE_PRIVATE);
				p2pDBName = sp.getString("account_id", "");
				if (TextUtils.isEmpty(p2pDBName)) {
					p2pDBName = "p2p-default_user.db";
				} else {
					p2pDBName = "p2p-" + p2pDBName + ".db";
				}
			}
			// Both the name and the DAO stay cached, so a later change of the stored account id
			// does not reopen another database.
			p2pDao = new P2PBeanDao(MyApplication.getInstance().getApplicationContext(), p2pDBName);
		}
		
		return p2pDao;
	}


}
