/*
 * Shuts the app down. execute() starts a private handler thread, sets a counter of four pending
 * cleanup steps, then runs them: two on the ThreadUtil pool and two inline. Each step posts a
 * completion message through notifyStatus, and the handler thread decrements the counter. exitApp
 * runs when the counter reaches zero, or when a 10-second timeout message arrives. exitApp
 * releases storage, stops services, records a clean exit in preferences, schedules a push service
 * restart and kills the process. Meanwhile execute() blocks in waitTask until endTask marks the
 * shutdown as ended.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import cn.jpush.android.service.PushService;

import com.tw.norvimex.db.P2PBean;
import com.tw.norvimex.db.P2PBeanDao;
import com.tw.norvimex.db.P2PStatus;
import com.meldelin.app.ivycamera.IPCApplication;
import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.app.ivycamera.storage.support.DaoFactory;
import com.meldelin.app.ivycamera.util.AnalyticsUtil;
import com.meldelin.app.ivycamera.util.PushUtils;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.p2p.support.P2PClientAgent;
import com.meldelin.creative.library.p2p.support.P2PFileTransportService;
import com.meldelin.creative.library.p2p.support.TaskService;
import com.meldelin.creative.library.util.LogUtil;
import com.meldelin.creative.library.util.ThreadUtil;

import java.util.Calendar;
import java.util.List;

public class AppExitServiceTask extends BaseServiceTask<Boolean> {
    /**
     * Milliseconds before the forced exit message fires, so a step that never reports delays
     * shutdown by at most 10 seconds.
     */
    private static final int EXIT_TIMEOUT = 10000;
    private static final int HANDLER_TIMEOUT_EXIT_FORCE = 9;
    private static final int HANDLER_TASK_COMPLETED = 1;
    
    private static final long serialVersionUID = -3060966810398536166L;
    private Handler handler;
    
    private Object lock = new Object();
    private transient HandlerThread thread;
    private transient boolean taskEnded;
    /**
     * Count of cleanup steps not yet reported; it is decremented under lock and compared to zero
     * on the handler thread.
     */
    private int taskIdx = 0;
    
    {
        taskID = AppExitServiceTask.class.getName();
    }

    @Override
    protected boolean executeCheck() {
        return true;
    }
    
    /**
     * Quits the handler thread's looper and wakes the caller blocked in waitTask. taskEnded is set
     * under the same monitor, so a wakeup sent before waitTask starts waiting is not lost.
     */
    private void endTask() {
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
     * Blocks the execute() thread on the HandlerThread monitor until endTask sets taskEnded; the
     * loop also covers spurious wakeups. An interrupt is logged and ends the wait.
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
    
    private void initHandler() {
        thread = new HandlerThread("Thread-app-exit");
        thread.setDaemon(true);
        thread.start();
        
        // Messages are handled one at a time on the looper thread, so each decrement is followed
        // by its zero check before the next message is handled.
        handler = new Handler(thread.getLooper()) {
            public void handleMessage(Message msg) {
                int what = msg.what;
                if(HANDLER_TIMEOUT_EXIT_FORCE == what) {
                    //Timeout.
                    LogUtil.w(TAG, "Warn app exit, left task " + taskIdx);
                    exitApp();
                } else if(HANDLER_TASK_COMPLETED == what) {
                    synchronized (lock) {
                        
                        --taskIdx;
                    }
                    // With taskIdx set to 4, the fourth completion message brings it to 0 and
                    // triggers the exit.
                    if(0 ==taskIdx) {
                        exitApp();
                    }
                }
            }
        };
        // Queued at setup, so the forced exit still runs 10 s later if some step never reports.
        handler.sendEmptyMessageDelayed(HANDLER_TIMEOUT_EXIT_FORCE, EXIT_TIMEOUT);
    }
    
    private void exitApp() {
        
        DaoFactory.releaseResource();
        
        LogUtil.d(TAG, "Stop TaskService begin.");
        TaskService.stopFromSelf();
        LogUtil.d(TAG, "Stop TaskService end.");
        
        // Marks the exit as clean. AppStartupServiceTask reads this key on the next start to
        // decide whether unfinished transfers must be paused.
        MySharedPreference.getInstance().setStringValue("sys.exit.status", "true");
        
        LogUtil.d(TAG, "ThreadUtil destroy begin.");
        ThreadUtil.getInstance().destroy();
        LogUtil.d(TAG, "ThreadUtil destroy end.");
        // Must run before the process is killed so that execute() can return from waitTask.
        endTask();
        LogUtil.d(TAG, "Bye IPC!");
        // Builds a one-shot RTC_WAKEUP alarm that starts the JPush service about 10 seconds from
        // now, after this process has been killed.
        Intent intentS = new Intent(IPCApplication.getInstance(), PushService.class);
        intentS.setAction("cn.jpush.android.intent.PushService");
        PendingIntent prI = PendingIntent.getService(IPCApplication.getInstance(), 0, intentS, 0);
        
        AlarmManager am = (AlarmManager)IPCApplication.getInstance().getSystemService(
                Context.ALARM_SERVICE);
        
        Calendar ca=Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        ca.add(Calendar.SECOND, 10);
        
        am.set(AlarmManager.RTC_WAKEUP, ca.getTimeInMillis(), prI);
        AnalyticsUtil.getInstance().exitApp();
        // Killing its own process ends every thread, including the one that returned from
        // waitTask.
        int pid = Process.myPid();
        Process.killProcess(pid);
    }

    @Override
    protected Boolean execute() {
        
        LogUtil.d(TAG, "Enter into destroy.");
        // Must run before any step, because notifyStatus uses handler, which is null until this
        // call.
        initHandler();
        synchronized (lock) {
            
            // Matches the four steps below, each of which calls notifyStatus once when it
            // completes.
            taskIdx =4;
        }
        PushUtils.setBind(false);
        //P2P.
        clearupP2PDB();
        clearP2PClient();
        stopP2PService();
        updateDeviceStatus();
        
        // Returns only after exitApp has called endTask, either after all four steps or at the
        // timeout.
        waitTask();
        LogUtil.d(TAG, "End into destroy.");
        return true;
    }

    private void updateDeviceStatus() {
        LogUtil.d(TAG, "updateDeviceStatus begin.");
        ManagerFactory.createLocalDBManager().updateAllDeviceStatus(false);
        notifyStatus();
        LogUtil.d(TAG, "updateDeviceStatus end.");
    }

    private void stopP2PService() {
        LogUtil.d(TAG, "stopP2PService begin.");
        Intent intent = new Intent(P2PFileTransportService.ACTION_URL_TASK_SERVICE);
        intent.setPackage(IPCApplication.getInstance().getPackageName());
        IPCApplication.getInstance().stopService(intent);
        notifyStatus();
        LogUtil.d(TAG, "stopP2PService end.");
    }

    private void clearP2PClient() {
        ThreadUtil.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                LogUtil.d(TAG, "clearP2PClient begin.");
                P2PClientAgent.getInstance().destroy();
                notifyStatus();
                LogUtil.d(TAG, "clearP2PClient end.");
            }
        });
    }

    private void clearupP2PDB() {
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "clearupP2PDB begin.");
                P2PBeanDao dao = DaoFactory.createP2PBeanDao();
                
                // Selects every transfer whose status is neither finished nor paused and marks
                // each one paused.
                List<P2PBean> taskList = dao.findByCondition("status !=? and status !=? ",
                        P2PStatus.STATUS_FINISH.toString(), P2PStatus.STATUS_PAUSE.toString());
                

                LogUtil.d(TAG, "Pause all running task.");
                if(null!=taskList&&!taskList.isEmpty()) {
                    
                    for(P2PBean bean : taskList) {
                        dao.updateStatus(bean.getId(), P2PStatus.STATUS_PAUSE);
                    }
                }
                // The DAO is destroyed before this step reports completion.
                dao.destroy();
                notifyStatus();
                LogUtil.d(TAG, "clearupP2PDB end.");
            }
        });
    }

    private void notifyStatus() {
        handler.sendEmptyMessage(HANDLER_TASK_COMPLETED);
    }   
}
