/*
 * Copies one file from sourcePath to targetPath inside a service task. execute builds a daemon
 * HandlerThread with a handler, then calls doTask on the calling thread, and doTask posts a
 * message with the copy outcome. A fail message makes the handler call doTask again, now on the
 * handler thread, so the copy is retried until it succeeds. A success message quits the thread and
 * notifies any waiter on it. execute returns true at once, before the copy is known to have
 * worked.
 */
package com.meldelin.app.ivycamera.entity.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.meldelin.app.ivycamera.Utils;
import com.meldelin.creative.library.p2p.support.BaseServiceTask;
import com.meldelin.creative.library.util.LogUtil;

public class CopyFileTask extends BaseServiceTask<Boolean> {
    protected final static String TAG = CopyFileTask.class.getSimpleName();
    private transient HandlerThread thread;
    private transient Handler handler = null;
    private static final long serialVersionUID = -6086318420228895884L;
    /**
     * Message codes posted by doTask and dispatched by the handler.
     */
    private static int HANDLER_WHAT_SUCCESS = 11;
    private static int HANDLER_WHAT_FAIL = 12;
    private String sourcePath;
    private String targetPath;

    public CopyFileTask() {
    }

    public CopyFileTask(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    /**
     * Builds the thread and handler only once, keyed on handler being null. It must run before
     * doTask, which posts to handler.
     */
    public void getAccountManager() {
        if (null == handler) {
            thread = new HandlerThread("Thread_CopyFile");
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == HANDLER_WHAT_FAIL) {
                        doTask();
                    } else if (msg.what == HANDLER_WHAT_SUCCESS) {
                        endTask();
                    }

                }
            };

        }
    }

    @Override
    protected boolean executeCheck() {
        return isRunning;
    }

    @Override
    protected Boolean execute() {
        LogUtil.d(TAG, "execute()");
        getAccountManager();
        doTask();
        return true;
    }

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
        if (Utils.copyFile(sourcePath, targetPath)) {
                handler.sendEmptyMessage(HANDLER_WHAT_SUCCESS);
        } else {
                handler.sendEmptyMessage(HANDLER_WHAT_FAIL);
        }

    }
}
