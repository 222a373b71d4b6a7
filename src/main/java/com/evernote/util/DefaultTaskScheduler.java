package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** Runs delayed work on the thread of a looper. */
public class DefaultTaskScheduler implements TaskScheduler {
    private final Handler handler;

    public DefaultTaskScheduler(Looper looper) {
        handler = new Handler(looper);
    }

    /** Runs the task after delayMs; with replace, a task still waiting for the same data is dropped first. */
    public void schedule(DataTask<?> task, long delayMs, boolean replace) {
        Object token = task.hasData() ? task.getData() : task.getClass();
        if (replace) {
            handler.removeCallbacksAndMessages(token);
        }
        handler.postAtTime(task, token, SystemClock.uptimeMillis() + delayMs);
    }
}
