/*
 * Each of the four public entry points hands a note to the one private save routine. They differ
 * only in whether a linked notebook guid is passed and in the dirty flag: the save variants pass
 * their merged flag, and the overwrite variants pass false. The save routine builds one row,
 * writes the ENML file when the contents differ, upserts the row into notes or linked_notes, and
 * then replaces the note's tag links. Callers get the contents-differ flag from contentsEqual, and
 * finishMerge deletes the merge snapshot file once the note is stored.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.note.Note;
import app.note.UserResult;

/**
 * Takes the note that a merge settled on into the account's database and note files: the
 * server's version (not dirty) or the merged one (dirty, so that the next sync sends it). When the
 * contents differ from the local ones the note's ENML is written, or, without content in the
 * note, marked to be downloaded again.
 */
public final class NoteSyncHelper {

    private NoteSyncHelper() {
    }

    /**
     * True only when both length and hash match, so two 120-byte contents with different hashes
     * count as changed; Arrays.equals also returns true when both hashes are null.
     */
    public static boolean contentsEqual(Note note, byte[] localContentHash, long localContentLength) {
        return note.getContentLength() == localContentLength && Arrays.equals(note.getContentHash(), localContentHash);
    }

    public static void saveNote(Context context, Account account, String guid, Note note, boolean contentsEqual, boolean locationChanged,
                                boolean hasWon, SyncSession session, SyncListener listener, int flags, boolean merged) throws Exception {
        // The merged flag becomes the dirty column, so a merged note is sent up by the next sync.
        save(account, guid, note, contentsEqual, locationChanged, null, merged);
    }

    public static void saveLinkedNote(Context context, Account account, String guid, Note note, boolean contentsEqual, boolean locationChanged,
                                      String linkedNotebookGuid, SyncSession session, UserResult linkedNotebook, int flags, boolean merged) throws Exception {
        save(account, guid, note, contentsEqual, locationChanged, linkedNotebookGuid, merged);
    }

    public static void overwriteNote(Account account, String guid, Note note, boolean contentsEqual, boolean locationChanged,
                                     SyncSession session, SyncListener listener) throws Exception {
        // The server's version is written as is, so the row is stored clean.
        save(account, guid, note, contentsEqual, locationChanged, null, false);
    }

    public static void overwriteLinkedNote(Context context, Account account, String guid, Note note, boolean contentsEqual,
                                           boolean locationChanged, String linkedNotebookGuid, SyncSession session) throws Exception {
        save(account, guid, note, contentsEqual, locationChanged, linkedNotebookGuid, false);
    }

    /** The merge is over: the snapshot it was made against is no longer needed. */
    public static void finishMerge(Account account, String guid) throws Exception {
        new File(account.getFileHelper().getNotePath(guid, false, false), "draft/n1.json").delete();
    }

    private static void save(Account account, String guid, Note note, boolean contentsEqual, boolean locationChanged,
                             String linkedNotebookGuid, boolean dirty) throws Exception {
        // A non-null linked notebook guid selects the linked table, the linked tag table and the
        // linked ENML path for every step below.
        boolean linked = linkedNotebookGuid != null;
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        // Linked rows record the linked notebook rather than the note's own notebook.
        values.put(linked ? "linked_notebook_guid" : "notebook_guid", linked ? linkedNotebookGuid : note.getNotebookGuid());
        values.put("title", note.getTitle());
        values.put("content_length", note.getContentLength());
        values.put("content_hash", note.getContentHash());
        values.put("created", note.getCreated());
        values.put("updated", note.getUpdated());
        values.put("deleted", note.getDeleted());
        values.put("is_active", note.isActive() ? 1 : 0);
        values.put("usn", note.getUpdateSequenceNum());
        values.put("dirty", dirty ? 1 : 0);
        // The coordinates are set only when the caller reports a location change and attributes
        // exist; otherwise an update leaves the stored coordinates as they were.
        if (locationChanged && note.getAttributes() != null) {
            values.put("latitude", note.getAttributes().getLatitude());
            values.put("longitude", note.getAttributes().getLongitude());
        }
        // When the contents are equal, neither the cached column nor the ENML file is touched.
        if (!contentsEqual) {
            // A value of 0 here means the note carried no content, which marks it to be downloaded
            // again.
            values.put("cached", note.getContent() != null ? 1 : 0);
            if (note.getContent() != null) {
                try (OutputStream out = new FileOutputStream(account.getFileHelper().getEnmlPath(guid, linked, true, false))) {
                    out.write(note.getContent().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        String table = linked ? "linked_notes" : "notes";
        // Upsert keyed on guid: the row is inserted only when the update matched no rows.
        if (db.update(table, values, "guid=?", new String[]{guid}) == 0) {
            db.insert(table, null, values);
        }
        // A null tag list keeps the existing links, while an empty list clears them all.
        if (note.getTagGuids() != null) {
            String tags = linked ? "linked_note_tag" : "note_tag";
            // The old links are deleted before inserting so that tags removed from the note do not
            // linger.
            db.delete(tags, "note_guid=?", new String[]{guid});
            for (String tag : note.getTagGuids()) {
                ContentValues row = new ContentValues();
                row.put("note_guid", guid);
                row.put("tag_guid", tag);
                if (linked) {
                    row.put("linked_notebook_guid", linkedNotebookGuid);
                }
                db.insert(tags, null, row);
            }
        }
    }
}
