package com.evernote.util;

/** Counts an account's sessions of the app, for the prompts that wait for a few of them. */
public final class RemoteHelper {
    private static final String SESSION_COUNT = "SESSION_COUNT";

    private final RemoteProvider provider;

    public RemoteHelper(RemoteProvider provider) {
        this.provider = provider;
    }

    /** Starts a new session of the account. */
    public void refresh() {
        provider.getPreferences().edit().putInt(SESSION_COUNT, getSessionCount() + 1).apply();
    }

    public int getSessionCount() {
        return provider.getPreferences().getInt(SESSION_COUNT, 0);
    }
}
