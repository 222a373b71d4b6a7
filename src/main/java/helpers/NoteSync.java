package helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.Account;

/**
 * An account's record of the users its shared notebooks name (the user_info table).
 */
public final class NoteSync {

    private NoteSync() {
    }

    public static NoteSync forAccount(Account account) {
        return new NoteSync();
    }

    /** The user_info row of this user, or -1 when there is none. */
    public long getUserRowId(SQLiteDatabase database, int userId) {
        try (Cursor cursor = database.query("user_info", new String[]{"rowid"}, "user_id=?",
                new String[]{String.valueOf(userId)}, null, null, null, "1")) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
