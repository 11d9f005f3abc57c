/*
 * Installs a process-wide handler for uncaught exceptions. It logs each throwable with the
 * thread's name, then passes it to the default handler that was in place before init ran.
 */
package com.lanbetro.tv.Carcam.common;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获：记录日志后交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The identity check stops a second init from saving this handler as its own predecessor,
        // which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // With no earlier handler, the exception is only logged here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
