package com.evernote.help;

import android.os.SystemClock;

/**
 * Lets a control act at most once per interval, so a double tap counts once.
 */
public class ClickThrottle {
    private final long intervalMs;
    private long lastUsed = -1;

    public ClickThrottle(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean isReady() {
        return lastUsed < 0 || SystemClock.elapsedRealtime() - lastUsed >= intervalMs;
    }

    public void markUsed() {
        lastUsed = SystemClock.elapsedRealtime();
    }

    /** Forgets the last use, so the throttle is ready again. */
    public void reset() {
        lastUsed = -1;
    }
}
