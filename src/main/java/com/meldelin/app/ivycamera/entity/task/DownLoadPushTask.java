/*
 * Pages through push event history from the server and records the span fetched in shared
 * preferences. execute builds a daemon HandlerThread and an account manager bound to its handler,
 * then requests events from lastTime. Each reply with what 3046 either schedules the next page,
 * schedules a retry with a growing delay, or ends the task. Ending saves the start and end times
 * and quits the thread. Page requests and retries share the delay field, so backoff from failures
 * also slows the pages that follow.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.entity.contact.GetPushListResult;
import com.meldelin.app.ivycamera.entity.device.EventInfo;
import com.meldelin.app.ivycamera.manager.IAccountManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.util.LogUtil;

public class DownLoadPushTask extends BaseServiceTask<Boolean> {
    protected final static String TAG = DownLoadPushTask.class.getSimpleName();
    /**
     * Step added to delay after each retry is sent.
     */
    private final static int PEROID = 1000;
    /**
     * Page size; only a page of exactly this many events triggers another request.
     */
    private static final int MAX_SIZE = 10;
    private transient HandlerThread thread;
    protected transient Handler handler = null;
    private int delay = 3000;
    private static final long serialVersionUID = -623773959271568945L;
    private static final int HANDLER_DOWNLOAD_PUSH_INFO = 999;
    private transient IAccountManager accountManager;
    /**
     * Time passed to getEventInfo; it moves to the create time of the last event of each full
     * page.
     */
    private long lastTime;
    private long startTime = 0;
    private long endTime = 0;

    public DownLoadPushTask() {
        this.taskID = DownLoadPushTask.class.getName();
    }

    public DownLoadPushTask(long time) {
        this.lastTime = time;
        startTime = time;
    }

    /**
     * Creates the thread, handler and account manager once, keyed on accountManager being null;
     * doTask calls accountManager, so this must run first.
     */
    private IAccountManager getDeviceMgmt() {
        if (accountManager == null) {
            thread = new HandlerThread("Thread-download-alarm");
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {

                    if (HANDLER_DOWNLOAD_PUSH_INFO == msg.what) {
                        doTask();
                    } else if (3046 == msg.what) {
                        Object obj = msg.obj;
                        if (obj instanceof GetPushListResult) {
                            GetPushListResult r = (GetPushListResult) obj;
                            if (r.isOK()) {
                                if (r.getEventList() != null && MAX_SIZE == r.getEventList().size()) {//一次拉取最多返回10条数据，如果小于10则不作处理，只对于等于的起效
                                    LogUtil.d(TAG, "DownLoadPushTask success, request next page.");
                                    // Example: if the tenth event has create time T, the next
                                    // request uses T and endTime becomes T; checkTimeQuantum then
                                    // decides whether paging goes on.
                                    lastTime = ((EventInfo) r.getEventList().get(MAX_SIZE-1)).getCreate_time();
                                    endTime = lastTime;
                                    if (checkTimeQuantum(lastTime)) {
                                        handler.sendEmptyMessageDelayed(HANDLER_DOWNLOAD_PUSH_INFO, delay);
                                    } else {
                                        endTask();
                                    }

                                } else {
                                    endTask();
                                }
                            } else {
                                LogUtil.w(TAG, "DownLoadPushTask fail.");
                                retryRequest();
                            }
                        } else {
                            endTask();
                        }
                    }
                }
            };
            accountManager = ManagerFactory.createAccountManager(handler);
        }
        return accountManager;
    }

    /**
     * Stores the span only when the stored end is 0 or endTime is smaller than it, so a smaller
     * stored end is never replaced by a larger one. Example: stored end 500 and endTime 300 saves
     * 300 and startTime; endTime 700 saves nothing.
     */
    private void endTask() {
        LogUtil.d(TAG, "DownLoadPushTask end.");
        if(endTime < MySharedPreference.getInstance().getLongValue("download_push_alarm_end_time")||MySharedPreference.getInstance().getLongValue("download_push_alarm_end_time")==0) {
            MySharedPreference.getInstance().setLongValue("download_push_alarm_end_time",endTime);
            MySharedPreference.getInstance().setLongValue("download_push_alarm_start_time",startTime);
        }
        // Drops any queued page or retry request before quitting the looper.
        handler.removeMessages(HANDLER_DOWNLOAD_PUSH_INFO);
        thread.quit();
        synchronized (thread) {
            try {
                thread.notify();
            } catch (Exception e) {
                LogUtil.e(TAG, "DownLoadPushTask error.", e);
            }
        }
    }

    private void waitTask() {
        synchronized (thread) {
            try {
                thread.wait();
            } catch (Exception e) {
                LogUtil.e(TAG, "DownLoadPushTask error.", e);
            }
        }
    }

    /**
     * Sends with delay capped at 40000 ms, then grows it by PEROID, so sent delays run 3000, 4000,
     * and so on up to 40000, then stay at 40000.
     */
    protected void retryRequest() {
        LogUtil.w(TAG, "Retry request after " + delay + ".");
        if (delay >= 40000){
            delay = 40000;
        }
        handler.sendEmptyMessageDelayed(HANDLER_DOWNLOAD_PUSH_INFO, delay);
        delay += PEROID;
    }

    @Override
    protected boolean executeCheck() {
        return isRunning;
    }

    @Override
    public boolean cancel() {
        // Saves the span under the same rule as endTask, and quits the thread as well.
        if(endTime < MySharedPreference.getInstance().getLongValue("download_push_alarm_end_time")||MySharedPreference.getInstance().getLongValue("download_push_alarm_end_time")==0) {
            MySharedPreference.getInstance().setLongValue("download_push_alarm_end_time",endTime);
            MySharedPreference.getInstance().setLongValue("download_push_alarm_start_time",startTime);
        }
        handler.removeMessages(HANDLER_DOWNLOAD_PUSH_INFO);
        thread.quit();
        return super.cancel();
    }

    /**
     * Sends nothing once the task is no longer running, so a request queued before cancel has no
     * effect.
     */
    protected void doTask() {
        if (isRunning) {
            accountManager.getEventInfo(lastTime);
        }
    }

    @Override
    protected Boolean execute() {
        getDeviceMgmt();
        doTask();
        return true;
    }
    //true超过了范围
    private boolean checkTimeQuantum(long time){
        if(time <= MySharedPreference.getInstance().getLongValue("download_push_alarm_end_time")
                ||time >= MySharedPreference.getInstance().getLongValue("download_push_alarm_start_time")) {
            return true;
        }else {
            return false;
        }
    }
}
