/*
 * Finds how a device was bound and stores the answer in shared preferences under "flag_bind_way"
 * plus the device id. execute sets up a daemon HandlerThread and a device manager bound to its
 * handler, then doTask checks the device locally. If NoCodeDevid reports it, the flag is reset and
 * the server is asked. Otherwise 2 is stored at once and the task ends. The server reply, with
 * what 1071, is handled on the handler thread and ends the task.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.meldelin.app.ivycamera.MySharedPreference;
import com.meldelin.app.ivycamera.entity.NoCodeDevid;
import com.meldelin.app.ivycamera.entity.device.GetBindWayResult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.util.LogUtil;

/**
 * Stores "flag_bind_way"+devid: 0 while the server query is pending or when it fails, otherwise 1
 * or 2.
 */
public class GetBindWayTask extends BaseServiceTask<Boolean> {
    protected final static String TAG = CheckAppVersionTask.class.getSimpleName();
    private transient HandlerThread thread;
    private transient Handler handler = null;
    private transient IDeviceManager deviceManager;
    private static final long serialVersionUID = 8088550574789481049L;
    private String mDevid, mToken;

    public GetBindWayTask(String devid, String token) {
        mDevid = devid;
        mToken = token;
        this.taskID = GetBindWayTask.class.getName();
    }

    /**
     * Builds the thread, handler and device manager once, keyed on handler being null; doTask
     * calls deviceManager, so this must run first.
     */
    public void getDeviceManager() {
        if (null == handler) {
            thread = new HandlerThread("Thread_CheckVersion");
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Only a resultCode "0" response stores a value. Any other result leaves the
                    // flag at 0. Every reply ends the task.
                    if (msg.what == 1071) {
                        GetBindWayResult r = (GetBindWayResult) msg.obj;
                        LogUtil.d("getDeviceBindWay,result=" + r);

                        if (r != null && "0".equals(r.getResultCode())) {
                            //save the bind way locally
                            if (r.getBind_way() == 0) {
                                MySharedPreference.getInstance().setIntValue("flag_bind_way" + mDevid, 2);
                            } else {
                                MySharedPreference.getInstance().setIntValue("flag_bind_way" + mDevid, 1);
                            }
                        }
                        endTask();
                    }
                }
            };
            deviceManager = ManagerFactory.createDeviceManager(handler);

        }
    }

    @Override
    protected boolean executeCheck() {
        return isRunning;
    }

    @Override
    protected Boolean execute() {
        LogUtil.d(TAG, "execute()");
        getDeviceManager();
        doTask();
        return true;
    }

    /**
     * Quits the looper and wakes any thread waiting on the thread object; the monitor must be held
     * for notify.
     */
    private void endTask() {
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
        //校验是否是已联网设备
        if (NoCodeDevid.getIsNoCodeWay(mDevid)) {
            //未联网设备
            MySharedPreference.getInstance().setIntValue("flag_bind_way" + mDevid, 0);
            LogUtil.d("getDeviceBindWay,devid=" + mDevid);
            // The reply arrives on the handler as what 1071; the task stays open until then.
            deviceManager.getBindWay(mDevid, mToken);
        } else {
            MySharedPreference.getInstance().setIntValue("flag_bind_way" + mDevid, 2);
            endTask();
        }

    }
}
