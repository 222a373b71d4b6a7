package com.evernote.help;

import android.os.SystemClock;

/**
 * A value that holds for a while: once the given time has passed since it was last set, reading
 * it first calls {@link #onExpired()}, which clears it unless a subclass sets a value of its own.
 */
public class ShortLivedValue<T> {

    private final long lifetimeMs;
    private T value;
    private long setAt;
    private boolean set;

    public ShortLivedValue(long lifetimeMs) {
        this.lifetimeMs = lifetimeMs;
    }

    /** Called when the value has expired. */
    protected synchronized void onExpired() {
        value = null;
        set = false;
    }

    public synchronized T get() {
        if (!set || SystemClock.elapsedRealtime() - setAt >= lifetimeMs) {
            onExpired();
        }
        return value;
    }

    public synchronized void set(T value) {
        this.value = value;
        this.setAt = SystemClock.elapsedRealtime();
        this.set = true;
    }
}
