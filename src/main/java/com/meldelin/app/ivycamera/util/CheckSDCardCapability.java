/*
 * Watches free space on the SD card and reports its level to the Handler given in the constructor,
 * as one of the three HANDLER_ message codes. startCheck picks a polling interval from the current
 * free space and starts a Timer whose task runs checkCapability on the timer thread; stopCheck
 * cancels it. mTimer and the interval switch are guarded by this object's lock, which start, stop
 * and the switch block all share.
 */
package com.meldelin.app.ivycamera.util;

import android.os.Handler;

import com.meldelin.app.ivycamera.Utils;
import com.meldelin.creative.library.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CheckSDCardCapability {
    
    private static final String TAG = CheckSDCardCapability.class.getSimpleName();

    /** SD卡容量不足 **/
    public static final int HANDLER_LACK_CAPABILITY = 200;
    /** SD卡快满,警告用户 **/
    public static final int HANDLER_LOW_CAPABILITY = 201;
    /** sd卡容量正常 **/
    public static final int HANDLER_NORMAL_CAPABILITY = 202;

    private static final int CHECK_INTERVAL_INVALID = -1;           // SDCard可用存储空间不足(小于500M)，不再定时检查
    private static final int CHECK_INTERVAL_10_SEC = 10 * 1000;     // SDCard可用存储空间较小(小于700M)，10秒钟检查一次
    private static final int CHECK_INTERVAL_1_MIN = 60 * 1000;      // SDCard可用存储空间较小(大于700M小于5GB)，1分钟检查一次
    private static final int CHECK_INTERVAL_2_MIN = 2 * 60 * 1000;  // SDCard可用存储空间尚可(大于5GB小于10GB)，2分钟检查一次
    private static final int CHECK_INTERVAL_5_MIN = 5 * 60 * 1000;  // SDCard可用存储空间充足(大于10GB)，5分钟检查一次

    private static final long CAPABILITY_500_M = 500 * 1024 * 1024l;// SDCARD容量的警戒值1-500M,SD卡可用空间低于此值视为容量不足
    private static final long CAPABILITY_700_M = 700 * 1024 * 1024l;// SDCARD容量的警戒值2-700M,sd卡可有空间低于此值开始警告用户，并且以10s的间隔轮询检测
    private static final long CAPABILITY_5_G = 5l * 1024 * 1024 * 1024;       // SDCARD容量的阈值
    private static final long CAPABILITY_10_G = 10l * 1024 * 1024 * 1024;       // SDCARD容量的阈值

    private Handler mHandler;
    private Timer mTimer;
    private int mCheckInterval;
    private boolean mIsSwitchInterval = false;

    public CheckSDCardCapability(Handler handler) {
        this.mHandler = handler;
    }

    /** 获取SDCard当前状态 **/
    public int getSDStatus() {
        int sdcardStatus = HANDLER_NORMAL_CAPABILITY;
        long sdcardCapability = Utils.getSDAvailableSize();
        if (sdcardCapability >= CAPABILITY_700_M) {
            sdcardStatus = HANDLER_NORMAL_CAPABILITY;
        } else if (sdcardCapability >= CAPABILITY_500_M) {
            sdcardStatus = HANDLER_LOW_CAPABILITY;
        } else {
            sdcardStatus = HANDLER_LACK_CAPABILITY;
        }
        return sdcardStatus;
    }

    /** 启动计时器,定时检查SD卡容量情况 **/
    public void startCheck() {
        // Example: 6 GB free is at least 5 GB but under 10 GB, so checks run every 2 minutes.
        // Under 500 MB no timer is started and lack is posted at once.
        mCheckInterval = calculateCheckInterval();
        if (CHECK_INTERVAL_INVALID == mCheckInterval) {
            mHandler.sendEmptyMessage(HANDLER_LACK_CAPABILITY);
        } else {
            start(mCheckInterval);
        }
    }

    public void stopCheck() {
        stop();
    }

    /** 返回检测间隔，用于获取SDCard容量 */
     private int calculateCheckInterval() {
        int checkInterval = 0;
        long sdcardCapability = Utils.getSDAvailableSize();
        if (sdcardCapability >= CAPABILITY_10_G) {
            checkInterval = CHECK_INTERVAL_5_MIN;
        } else if (sdcardCapability >= CAPABILITY_5_G) {
            checkInterval = CHECK_INTERVAL_2_MIN;
        } else if (sdcardCapability >= CAPABILITY_700_M) {
            checkInterval = CHECK_INTERVAL_1_MIN;
        } else if (sdcardCapability >= CAPABILITY_500_M) {
            checkInterval = CHECK_INTERVAL_10_SEC;
        } else {
            checkInterval = CHECK_INTERVAL_INVALID;
        }

        return checkInterval;
    }

    private void checkCapability() {
        long sdcardCapability = Utils.getSDAvailableSize();
        // Space at or above 700 MB sends nothing and keeps the current interval. Below 500 MB,
        // lack is posted and the timer is cancelled from inside its own task, so checks end until
        // startCheck is called again.
        if (sdcardCapability < CAPABILITY_500_M) {
            mHandler.sendEmptyMessage(HANDLER_LACK_CAPABILITY);
            stop();
        } else if (sdcardCapability < CAPABILITY_700_M) {
            // 弹出警告
            mHandler.sendEmptyMessage(HANDLER_LOW_CAPABILITY);
            // 若检测间隔不为10秒
            synchronized (this) {
                // The flag is never cleared in this class, so the restart at 10 seconds happens at
                // most once per instance. The null check skips the restart once the timer has been
                // stopped.
                if (!mIsSwitchInterval && mTimer != null) {
                    // 标记此次异常
                    mIsSwitchInterval = true;
                    // 停止之前的Timer
                    stop();
                    // 开启10秒间隔的定时器
                    start(CHECK_INTERVAL_10_SEC);
                }
            }
        }
    }

    private synchronized void start(final int interval) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                checkCapability();
            }
        };
        mTimer = new Timer();
        // The first check runs 1 second after scheduling, then every interval milliseconds. A new
        // Timer is created each time because a cancelled Timer cannot be scheduled again.
        mTimer.schedule(task, 1000, interval);
        LogUtil.i(TAG, "interval = " + interval);
    }

    private synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
