/*
 * Reads and writes sync counters in an account's sync-state table through its content provider.
 * Each getter queries one column across the whole table, reads only the first row and returns 0
 * when the cursor is null or empty. Each setter updates its column through the account's
 * getTimer() and then records the current time as the account's last USN change.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.log.AppLogger;
import com.evernote.publicinterface.ProviderUris;

public class BusinessUsnStore {
    protected static final AppLogger LOGGER = AppLogger.forClass(BusinessUsnStore.class);

    public static int getBusinessUsn(@NonNull Account account) {
        Cursor cur = null;
        try {
            cur = account.getNoteProvider().query(ProviderUris.SyncState.contentUri,
                    new String[]{"business_usn"},
                    null, null, null);
            // moveToFirst is false for an empty result, so control falls through to the 0 default.
            if (cur != null && cur.moveToFirst()) {
                return cur.getInt(0);
            }

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return 0;
    }

    public static long getMsgMaxEventId(@NonNull Account account) {
        Cursor cur = null;
        try {
            cur = account.getNoteProvider().query(ProviderUris.SyncState.contentUri,
                    new String[]{"msg_max_event_id"},
                    null, null, null);
            if (cur != null && cur.moveToFirst()) {
                // This column is read as a long, unlike the int USN columns.
                return cur.getLong(0);
            }

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return 0;
    }

    public static int getUsn(@NonNull Account account) {
        Cursor cur = null;
        try {
            cur = account.getNoteProvider().query(ProviderUris.SyncState.contentUri,
                    new String[]{"usn"},
                    null, null, null);
            if (cur != null && cur.moveToFirst()) {
                return cur.getInt(0);
            }

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return 0;
    }

    public static void setBusinessUsn(@NonNull Account account, int updateCount) throws Exception {
        LOGGER.logDebug("SETTING THE BUSINESS USN IN DB TO: " + updateCount, null);

        ContentValues values = new ContentValues();
        values.put("business_usn", updateCount);

        // A null selection with null arguments updates every row of the sync-state table.
        account.getTimer().update(ProviderUris.SyncState.contentUri, values, null, null);
        // The timestamp is recorded only after the update returns; if the update throws, it is not
        // written.
        account.getInfo().setLastUsnChange(System.currentTimeMillis());

    }

    public static void setUsn(@NonNull Account account, int usn) throws Exception {
        LOGGER.logDebug("SETTING THE USN IN DB TO: " + usn, null);

        ContentValues values = new ContentValues();
        values.put("usn", usn);

        account.getTimer().update(ProviderUris.SyncState.contentUri, values, null, null);
        account.getInfo().setLastUsnChange(System.currentTimeMillis());

    }
}
