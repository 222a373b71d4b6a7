/*
 * Hands out increasing ids for outbound messages and thread changes. The first call after start or
 * reset() reads the largest id from both provider tables. Later calls add one to a cached value,
 * all under one lock, so concurrent callers never receive the same id.
 */
package com.evernote.util;

import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

public class IdGenerator {

    /**
     * -1 means the value is not loaded yet; one value is held for the whole process, whatever
     * account is passed.
     */
    private static long cachedMaxId = -1;
    private static final Object lock = new Object();

    private static long queryMaxValue(Account account, Uri uri, String columnId) {
        Cursor cursor = null;
        try {
            cursor = account.getNoteProvider().query(uri, new String[]{"MAX("+ columnId +")"},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When the query returns no row, the result is -1, which nextId treats the same as an
        // empty table.
        return -1;
    }

    /**
     * Clears the cached id so the next call queries the database again.
     */
    public static void reset() {
        synchronized (lock) {
            cachedMaxId = -1;
        }
    }

    public static long nextId(Account account) {
        synchronized (lock) {
            if (cachedMaxId == -1) {
                long maxMessageId = queryMaxValue(account, ProviderUris.OutboundMessages.contentUri, "id");
                long maxThreadChangeId = queryMaxValue(account, ProviderUris.OutboundMessageThreadChanges.contentUri, "id");
                // For example, maxima of 7 and 3 give 8; if both queries return -1, Math.max with
                // 0 makes the first id 1.
                cachedMaxId = Math.max(0, Math.max(maxMessageId, maxThreadChangeId)) + 1;
            } else {
                // Every id after the first comes only from this counter, without touching the
                // database.
                cachedMaxId = cachedMaxId + 1;
            }
            return cachedMaxId;
        }
    }

}
