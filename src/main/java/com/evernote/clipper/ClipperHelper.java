package com.evernote.clipper;

import android.database.Cursor;

import com.evernote.client.Account;

/**
 * Questions about the web clips in an account.
 */
public final class ClipperHelper {

    private ClipperHelper() {
    }

    /** True when the account holds a note that the web clipper made. */
    public static boolean accountHasClipNotes(Account account) {
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT 1 FROM notes WHERE source = ? LIMIT 1", new String[] {"web.clip"})) {
            return cursor.moveToFirst();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
