package com.evernote.ui.notebook;

import android.database.Cursor;

import com.evernote.util.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * The stacks of the signed-in account's own notebooks.
 */
final class NotebookStackQuery {
    private NotebookStackQuery() {
    }

    /** Each stack once, sorted. */
    static List<String> getStackNames() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = Global.accountManager().getAccount().getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT DISTINCT stack FROM notebooks WHERE deleted=0 AND stack IS NOT NULL ORDER BY stack", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
