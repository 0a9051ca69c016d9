/*
 * Pushes one time zone and a time in seconds to a list of devices, one device at a time, and
 * blocks the executing thread until the queue has been emptied. execute builds a private
 * HandlerThread and device manager, sends the first request, then waits on the thread object. Each
 * success reply, handled on the handler thread, starts the next device; each failure puts the
 * device back in the queue and schedules a delayed retry. When the queue is empty, endTask stops
 * the handler thread and wakes the waiting caller.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.meldelin.app.ivycamera.entity.device.UpdateDeviceTimezoneResult;
import com.meldelin.app.ivycamera.manager.IDeviceManager;
import com.meldelin.app.ivycamera.manager.ManagerFactory;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.util.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class UpdateTimezoneServiceTask extends BaseServiceTask<Boolean> {


    private static final long serialVersionUID = -6663292834980565243L;
    /**
     * Transient, like the thread and handler below, so a serialized task carries only the queue,
     * time zone, time and delay; getDeviceMgmt recreates them when deviceManager is null.
     */
    private transient IDeviceManager deviceManager;

    private static final int HANDLER_REQUEST_UPDATE_TIMEZONE = 0x3E7;
    private static final int PEROID = 1 * 1000;

    private String timeZone;

    private long currentTimeInSec;
    
    protected static final String TAG = UpdateTimezoneServiceTask.class.getSimpleName();

    private transient HandlerThread thread;
    protected transient Handler handler = null;
    /**
     * Written by endTask on the handler thread and read in waitTask's loop; volatile plus the lock
     * on thread keep the wake-up from being missed.
     */
    private transient volatile boolean finished;
    /**
     * Retry wait in milliseconds; retryRequest raises it by PEROID after each use.
     */
    private int delay = 3 * 1000;

    private BlockingQueue<String> deviceIDTask;

    public UpdateTimezoneServiceTask(ArrayList<String> deviceIDList, String timeZone, long currentTimeInSec) {
        super();
        taskID = UpdateTimezoneServiceTask.class.getName();
        // Capacity equals the list size, so an empty list is rejected by ArrayBlockingQueue; a
        // failed ID offered back later always fits because it was polled out first.
        deviceIDTask = new ArrayBlockingQueue<String>(deviceIDList.size(), false, deviceIDList);
        this.timeZone = timeZone;
        this.currentTimeInSec = currentTimeInSec;
    }

    private IDeviceManager getDeviceMgmt() {
        // Runs once per task instance: the handler, its thread and the manager are created
        // together, and the manager is given this handler so its replies arrive as messages here.
        if (deviceManager == null) {
            thread = new HandlerThread("Thread-Update-time");
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // Both the retry timer and a successful reply lead to doTask, so requests stay
                    // strictly one at a time.
                    if (HANDLER_REQUEST_UPDATE_TIMEZONE == msg.what) {
                        doTask();
                    } else if (1045 == msg.what) {
                        if (msg.obj instanceof UpdateDeviceTimezoneResult) {
                            UpdateDeviceTimezoneResult updateResult = (UpdateDeviceTimezoneResult) msg.obj;
                            if (updateResult.isOK()) {
                                LogUtil.d(TAG, "UpdateTimezoneServiceTask success, deviceID: "
                                        + updateResult.getDeviceId() + ", current.task.size: " + deviceIDTask.size());
                                doTask();
                            } else {
                                LogUtil.w(TAG, "UpdateTimezoneServiceTask fail, offer queue, deviceID: "
                                        + updateResult.getDeviceId());
                                // offer appends at the tail, so the remaining devices are tried
                                // before this one comes round again.
                                deviceIDTask.offer(updateResult.getDeviceId());
                                retryRequest();
                            }
                        }
                    }
                }
            };
            deviceManager = ManagerFactory.createDeviceManager(handler);
        }

        return deviceManager;
    }

    private void endTask() {
        LogUtil.d(TAG, "UpdateTimezoneServiceTask end.");
        // Clears a pending retry so nothing reaches doTask after the end; quit then stops the
        // looper.
        handler.removeMessages(HANDLER_REQUEST_UPDATE_TIMEZONE);
        thread.quit();
        synchronized (thread) {
            try {
                finished = true;
                thread.notify();
            } catch (Exception e) {
                LogUtil.e(TAG, "UpdateTimezoneServiceTask error.", e);
            }
        }
    }

    /**
     * Blocks the executing thread until endTask marks the task finished and calls notify on the
     * same thread object.
     */
    private void waitTask() {
        synchronized (thread) {
            try {
                while (!finished) {
                    thread.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                LogUtil.e(TAG, "UpdateTimezoneServiceTask error.", e);
            } catch (Exception e) {
                LogUtil.e(TAG, "UpdateTimezoneServiceTask error.", e);
            }
        }
    }

    protected void retryRequest() {
        LogUtil.w(TAG, "Retry request after " + delay + ".");
        // Caps the wait at 40000 ms: waits go 3000, 4000, ... 40000, after which delay is 41000
        // and is pulled back to 40000 on each later call.
        if (delay >= 40000) {
            delay = 40000;
        }

        handler.sendEmptyMessageDelayed(HANDLER_REQUEST_UPDATE_TIMEZONE, delay);
        delay += PEROID;
    }

    @Override
    protected boolean executeCheck() {
        return isRunning;
    }

    @Override
    public boolean cancel() {
        if (handler != null) {
            // handler is null until getDeviceMgmt has run, hence the check; only a pending retry
            // is removed.
            handler.removeMessages(HANDLER_REQUEST_UPDATE_TIMEZONE);
        }

        return super.cancel();
    }

    protected void doTask() {
        if (isRunning) {
            // An empty queue ends the task. An empty ID is logged, no request is sent for it and
            // the next ID is taken.
            if (deviceIDTask.isEmpty()) {
                LogUtil.d(TAG, "UpdateTimezoneServiceTask all task completed, end task.");
                endTask();
            } else {
                String devID = deviceIDTask.poll();
                LogUtil.d(TAG, "Update timezone start, devId: " + devID + ", timeZone: " + timeZone);
                if (!TextUtils.isEmpty(devID)) {
                    // getDeviceMgmt here just returns the manager created in execute.
                    getDeviceMgmt().updateTimezone(devID, timeZone, currentTimeInSec);
                } else {
                    LogUtil.w(TAG, "Update timezone fail, devId: " + devID + ", timeZone: " + timeZone);
                    doTask();
                }
            }
        }
    }

    @Override
    protected Boolean execute() {
        getDeviceMgmt();
        doTask();

        // waitTask returns only once finished is true, so the result is true unless the wait was
        // interrupted.
        waitTask();
        return finished;
    }

}
