package com.evernote.help;

import android.os.SystemClock;

/**
 * Lets an action through at most once per interval: b() tells whether the interval has passed
 * since the last c().
 */
public class g_2 {

    private final long intervalMs;
    private long lastAt = -1;

    public g_2(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public synchronized boolean b() {
        return lastAt < 0 || SystemClock.elapsedRealtime() - lastAt >= intervalMs;
    }

    public synchronized void c() {
        lastAt = SystemClock.elapsedRealtime();
    }
}
