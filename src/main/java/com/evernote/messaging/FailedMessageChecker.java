package com.evernote.messaging;

import android.database.Cursor;

import com.evernote.client.Account;

/**
 * Finds chat messages whose sending failed (a fail type is set). Each failure counts once: after a
 * check the newest one found is remembered, and only failures after it are new.
 */
public final class FailedMessageChecker {

    public static boolean notificationEnabled = true;
    public static boolean hasUnnotifiedMessages;
    private static long lastNotifiedId;

    private FailedMessageChecker() {
    }

    public static synchronized void check(Account account) {
        try (Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT MAX(id) FROM outbound_messages WHERE fail_type <> 0 AND id > ?",
                new String[]{String.valueOf(lastNotifiedId)})) {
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
