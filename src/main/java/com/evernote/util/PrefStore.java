package com.evernote.util;

/** Counters and flags kept by key in a preference backend. */
public class PrefStore {

    private final PrefStoreBackend backend;

    public PrefStore(PrefStoreBackend backend) {
        this.backend = backend;
    }

    /** Forgets the value, so it reads as never set. */
    public void reset(String key) {
        backend.preferences().edit().remove(key).apply();
    }
}
