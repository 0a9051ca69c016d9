package com.exception.uncaughthandler;

import android.content.Context;

/**
 * Stand-in for the crash-report library's ExceptionHandler. It reports nothing and hands each
 * uncaught exception on to the default handler that was in place when it was made.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
