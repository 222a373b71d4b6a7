package com.evernote.help;

import android.os.SystemClock;

/**
 * A value that holds for a while: once the given time has passed since it was last set, reading
 * it first calls {@link #a()}, which clears it unless a subclass sets a value of its own.
 */
public class f_2<T> {

    private final long lifetimeMs;
    private T value;
    private long setAt;
    private boolean set;

    public f_2(long lifetimeMs) {
        this.lifetimeMs = lifetimeMs;
    }

    /** Called when the value has expired. */
    protected synchronized void a() {
        value = null;
        set = false;
    }

    public synchronized T b() {
        if (!set || SystemClock.elapsedRealtime() - setAt >= lifetimeMs) {
            a();
        }
        return value;
    }

    public synchronized void f(T value) {
        this.value = value;
        this.setAt = SystemClock.elapsedRealtime();
        this.set = true;
    }
}
