package com.evernote.help;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.log.AppLogger;

/**
 * Runs {@link #onRun} once, a fixed delay after each {@link #schedule} call, on a thread of its own
 * or on the main thread. A new schedule replaces the waiting one.
 */
public abstract class Scheduler<T> {
    public static final AppLogger LOGGER = AppLogger.forClass(Scheduler.class);

    private final long delayMs;
    private final HandlerThread thread;
    private final Handler handler;

    public Scheduler(long delayMs, boolean inBackground) {
        this.delayMs = delayMs;
        if (inBackground) {
            thread = new HandlerThread("Scheduler");
            thread.start();
            handler = new Handler(thread.getLooper());
        } else {
            thread = null;
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public abstract void onRun(T value);

    public void schedule(T value) {
        cancel();
        handler.postDelayed(() -> onRun(value), delayMs);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Cancels the waiting run and ends the scheduler's thread. */
    public void shutdown() {
        cancel();
        if (thread != null) {
            thread.quit();
        }
    }
}
