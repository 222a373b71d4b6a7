package com.evernote.util;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Counts an account's sessions of the app, for the prompts that wait for a few of them: all of
 * them, and those of the last days (the start times of the last 30 days are kept).
 */
public final class RemoteHelper {
    private static final String SESSION_COUNT = "SESSION_COUNT";
    private static final String SESSION_TIMES = "SESSION_TIMES";
    private static final long KEPT_MS = TimeUnit.DAYS.toMillis(30);

    private final RemoteProvider provider;

    public RemoteHelper(RemoteProvider provider) {
        this.provider = provider;
    }

    /** Starts a new session of the account. */
    public synchronized void refresh() {
        long now = System.currentTimeMillis();
        StringBuilder times = new StringBuilder(String.valueOf(now));
        for (long time : sessionTimes()) {
            if (now - time < KEPT_MS) {
                times.append(',').append(time);
            }
        }
        provider.getPreferences().edit().putInt(SESSION_COUNT, getSessionCount() + 1)
                .putString(SESSION_TIMES, times.toString()).apply();
    }

    public int getSessionCount() {
        return provider.getPreferences().getInt(SESSION_COUNT, 0);
    }

    /** The sessions started in the last days. */
    public int getSessionCount(int days) {
        int count = 0;
        for (long time : sessionTimes()) {
            count += System.currentTimeMillis() - time < TimeUnit.DAYS.toMillis(days) ? 1 : 0;
        }
        return count;
    }

    /** The days, of the last ones, on which a session started. */
    public int getActiveDayCount(int days) {
        Set<Long> active = new HashSet<>();
        for (long time : sessionTimes()) {
            if (System.currentTimeMillis() - time < TimeUnit.DAYS.toMillis(days)) {
                active.add(TimeUnit.MILLISECONDS.toDays(time));
            }
        }
        return active.size();
    }

    private List<Long> sessionTimes() {
        SharedPreferences prefs = provider.getPreferences();
        List<Long> times = new ArrayList<>();
        for (String time : prefs.getString(SESSION_TIMES, "").split(",")) {
            if (!time.isEmpty()) {
                times.add(Long.parseLong(time));
            }
        }
        return times;
    }
}
