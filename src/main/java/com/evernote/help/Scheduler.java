package com.evernote.help;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.log.AppLogger;

/**
 * Runs onRun once, a fixed delay after each schedule call; a new call replaces the pending run. On the
 * main thread, or on a thread of its own that shutdown ends.
 */
public abstract class Scheduler<T> {
    public static final AppLogger LOGGER = AppLogger.forClass(Scheduler.class);

    private final long delayMs;
    private final HandlerThread thread;
    private final Handler handler;

    public Scheduler(long delayMs, boolean onMainThread) {
        this.delayMs = delayMs;
        if (onMainThread) {
            thread = null;
            handler = new Handler(Looper.getMainLooper());
        } else {
            thread = new HandlerThread("Scheduler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public abstract void onRun(T arg);

    public void schedule(T arg) {
        cancel();
        handler.postDelayed(() -> onRun(arg), delayMs);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void shutdown() {
        cancel();
        if (thread != null) {
            thread.quit();
        }
    }
}
