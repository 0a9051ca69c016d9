/*
 * Drives an elapsed-seconds counter with a java.util.Timer. start zeroes the count and schedules a
 * one-second fixed-rate task. pause and stop both cancel and drop the Timer and task but keep
 * mCount. proceed builds new ones that continue from the kept count. Ticks run on the Timer's
 * thread and reach the handler as messages.
 */
package com.meldelin.app.ivycamera.function;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts elapsed seconds and sends the time as "HH:mm:ss" to the handler every second.
 */
public class StopWatch {

    private Handler mHandler;
    private int mMsgType;
    private Timer mTimer;
    private TimerTask mTask;
    private int mCount;
    private int mHours;
    private int mMinutes;
    private int mSeconds;

    public StopWatch(Handler handler, int msgType) {
        mHandler = handler;
        mMsgType = msgType;
    }

    public void start() {
        mCount = 0;
        mHours = 0;
        mMinutes = 0;
        mSeconds = 0;
        // A cancelled Timer or TimerTask cannot be scheduled again, so pause and stop null them
        // and this code creates fresh ones.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    mCount++;
                    // Splits the count into fields: 3725 seconds gives 3725/3600 = 1 hour, (3725 -
                    // 3600)/60 = 2 minutes and 3725 % 60 = 5 seconds, formatted as "01:02:05".
                    mHours = mCount / 3600;
                    mMinutes = (mCount - mHours * 3600) / 60;
                    mSeconds = mCount % 60;
                    String mTime = String.format("%1$02d:%2$02d:%3$02d", mHours,
                            mMinutes, mSeconds);// 这里显示输出时间格式的设置
                    Message msg = mHandler.obtainMessage();
                    msg.what = mMsgType;
                    msg.obj = mTime;
                    mHandler.sendMessage(msg);
                }
            };
        }
        // The first tick arrives one second after scheduling, so after start the handler first
        // receives "00:00:01".
        if (mTimer != null && mTask != null)
            mTimer.scheduleAtFixedRate(mTask, 1000, 1000);
    }

    /**
     * Behaves the same as pause: the count is not reset here, only start resets it.
     */
    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    public void pause() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    public void proceed() {
        // These fields are recomputed from mCount on the next tick. mCount itself is kept, so the
        // display resumes where pause left it.
        mHours = 0;
        mMinutes = 0;
        mSeconds = 0;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    mCount++;
                    mHours = mCount / 3600;
                    mMinutes = (mCount - mHours * 3600) / 60;
                    mSeconds = mCount % 60;
                    String mTime = String.format("%1$02d:%2$02d:%3$02d", mHours,
                            mMinutes, mSeconds);// 这里显示输出时间格式的设置
                    Message msg = mHandler.obtainMessage();
                    msg.what = mMsgType;
                    msg.obj = mTime;
                    mHandler.sendMessage(msg);
                }
            };
        }
        if (mTimer != null && mTask != null)
            mTimer.scheduleAtFixedRate(mTask, 1000, 1000);
    }
}
