package com.evernote.messaging;

import android.database.Cursor;

import com.evernote.client.Account;

/**
 * Finds chat messages that have waited to be sent for longer than a minute. Each message counts
 * once: after a check the newest one found is remembered, and only messages after it are new.
 */
public final class PendingMessageChecker {
    static final long PENDING_MS = 60_000L;

    public static boolean notificationEnabled = true;
    public static boolean hasUnnotifiedMessages;
    private static long lastNotifiedId;

    private PendingMessageChecker() {
    }

    public static synchronized void check(Account account) {
        long before = System.currentTimeMillis() - PENDING_MS;
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT MAX(id) FROM outbound_messages WHERE fail_type = 0 AND sent_at < ? AND id > ?",
                new String[]{String.valueOf(before), String.valueOf(lastNotifiedId)})) {
            long newest = c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0L;
            hasUnnotifiedMessages = newest > lastNotifiedId;
            if (hasUnnotifiedMessages) {
                lastNotifiedId = newest;
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
