/*
 * Wraps an IAudioPlayer for a worker thread whose run loop parks on a lock until notified, and
 * destroys the player once close() clears isRunning. Audio passed to notifyWork(byte[], boolean,
 * int) is played at once on the caller's thread, and isSync has no effect.
 */
package com.meldelin.app.ivycamera.player.audio;

import com.meldelin.app.ivycamera.p2p.DecodeTask;
import com.meldelin.creative.library.util.LogUtil;

public class AudioPlayerThread implements Runnable {

    private static final String TAG = DecodeTask.class.getSimpleName();

    private IAudioPlayer mAudioPlayer;
    private byte[] mAudioBuf = new byte[1024];
    private int mAudioLen = 0;

    private boolean isRunning = false;
    private boolean isClosed = false;
    private boolean enableUse = true;
    private Object lock = new Object();

    public AudioPlayerThread(IAudioPlayer decoder) {
        mAudioPlayer = decoder;
    }

    public byte[] getmAudioBuf() {
        return mAudioBuf;
    }

    public void setmAudioBuf(byte[] mAudioBuf) {
        this.mAudioBuf = mAudioBuf;
    }

    public int getmAudioLen() {
        return mAudioLen;
    }

    public void setmAudioLen(int mAudioLen) {
        this.mAudioLen = mAudioLen;
    }

    public boolean isEnableUse() {
        return enableUse;
    }

    /**
     * The flags change under the lock before the notify, so a thread waiting in run wakes, sees
     * isRunning false and leaves its loop to destroy the player.
     */
    public void close() {
        synchronized (lock) {
            isClosed = true;
            isRunning = false;
        }
        enableUse = true;
        notifyWork();
    }

    public void notifyWork(byte[] mVideoBuf, boolean isSync, int length) {
        playerAudio(mVideoBuf, length);
    }

    public void notifyWork() {
        synchronized (lock) {
            LogUtil.d(TAG, "Task notify.");
            lock.notify();
        }
    }

    @Override
    public void run() {
        // If close() ran before the thread started, isRunning stays false, the loop is skipped and
        // the player is destroyed at once.
        synchronized (lock) {
            isRunning = !isClosed;
        }
        int ret = 0;
        byte[] mVideoBuf = null;
        int length = 0;
        try {
            while (isRunning) {
                // 1.同步锁
                synchronized (lock) {
                    LogUtil.d(TAG, "Task wait.");
                    // 2.开启同步
                    enableUse = true;
                    // Rechecking under the lock stops the thread from waiting after close() has
                    // already sent its notify, which would leave it blocked forever.
                    if (isRunning) {
                        lock.wait();
                    }
                }
                // 3.音频播放(音频缓存区, 音频缓存区长度)
                if (mAudioLen > 0 && ret != 0) {
                    playerAudio(mVideoBuf, length);
                    LogUtil.d(TAG, "Task notify.");
                }
            }
            // 5.播放器销毁
            mAudioPlayer.destroyPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playerAudio(byte[] mVideoBuf, int length) {
        mAudioPlayer.playAudio(mVideoBuf, 0, length);
    }

}
