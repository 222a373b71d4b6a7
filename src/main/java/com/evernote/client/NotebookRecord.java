/*
 * Wraps one linked-notebook row from a database cursor, together with optional shared-notebook and
 * notebook details and a readable summary.
 */
package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.note.NoteList;
import types.SharedNotebook;
import app.note.UserResult;
import converter.CursorConverter;

public class NotebookRecord {
    /**
     * Builds the record from SyncService.readLinkedNotebook, then reads columns 10 and 19 by fixed
     * index. The cursor must already sit on a row with that column layout.
     */
    public static final CursorConverter<NotebookRecord> CONVERTER = new CursorConverter<NotebookRecord>() {
        @Override
        @Nullable
        public NotebookRecord convert(@NonNull Cursor cursor) {
            final NotebookRecord cbr = new NotebookRecord(SyncService.readLinkedNotebook(cursor));
            cbr.userName = cursor.getString(10);
            cbr.ownerUserId = cursor.getInt(19);
            return cbr;
        }
    };

    public String label;
    public SharedNotebook sharedNotebook;
    public NoteList notebook;
    public UserResult linkedNotebook;
    public String userName;
    /**
     * A value of 0 is treated as unset and left out of toString.
     */
    public int ownerUserId;

    public NotebookRecord(UserResult ln) {
        linkedNotebook = ln;
    }

    @Override
    public String toString() {
        // Appends only the non-null parts, with no separators between them, so a record with
        // nothing set yields an empty string.
        StringBuilder rval = new StringBuilder("");
        if (sharedNotebook != null) {
            rval.append("sharedNotebook.getUsername=");
            rval.append(sharedNotebook.getUsername());
        }
        if (notebook != null) {
            rval.append("sharedNotebook.getName=");
            rval.append(notebook.getName());
        }
        if (linkedNotebook != null) {
            rval.append("linkedNotebook.getShareName=");
            rval.append(linkedNotebook.getShareName());
        }
        if (ownerUserId != 0) {
            rval.append("linkedNotebook.ownerUserId=");
            rval.append(ownerUserId);
        }
        return rval.toString();
    }
}
