package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;

import com.evernote.sync.SyncEngine;

import java.util.List;

import app.note.Note;
import app.note.SharingRestrictions;

/**
 * Takes notes fetched from a note store outside a sync into the account's database and note
 * files, as the sync engine does: the account's own notes into notes, a linked notebook's into
 * linked_notes. A note changed here since the last sync is kept until it goes up.
 */
public final class NoteDbHelper {
    /** The columns that hold where a note was written. */
    public static final String[] ADDRESS_COLUMNS = {"place_name", "city", "state", "country"};

    private NoteDbHelper() {
    }

    public static void saveNote(Account account, Note note, AbstractSyncSession session, UserStoreConnection connection) throws Exception {
        new SyncEngine(null, account).saveNote(note, connection.getClient(), session.getAuthenticationToken(), null);
    }

    public static void updateNote(Context context, Account account, String guid, Note note, boolean contentsEqual, boolean locationChanged,
                                   boolean personal, AbstractSyncSession session, UserStoreConnection connection, int flags, boolean force) throws Exception {
        saveNote(account, note, session, connection);
    }

    public static void saveLinkedNotes(Account account, List<Note> notes, String linkedNotebookGuid, AbstractSyncSession session,
                                       SharingRestrictions restrictions, boolean withContent) throws Exception {
        UserStoreConnection connection = session.getSyncConnection();
        try {
            SyncEngine engine = new SyncEngine(null, account);
            for (Note note : notes) {
                engine.saveNote(note, connection.getClient(), session.getAuthenticationToken(), linkedNotebookGuid);
            }
        } finally {
            connection.release();
        }
    }

    public static void updateLinkedNote(Context context, Account account, String guid, Note note, boolean contentsEqual, boolean locationChanged,
                                        String linkedNotebookGuid, AbstractSyncSession session, SharingRestrictions restrictions, int flags, boolean force) throws Exception {
        saveLinkedNotes(account, java.util.Collections.singletonList(note), linkedNotebookGuid, session, restrictions, true);
    }

    /**
     * Rows for notes made here in a linked notebook (copies, for instance): written dirty, so that
     * the next sync sends them.
     */
    public static void addLinkedNotes(Account account, List<Note> notes, String linkedNotebookGuid, AbstractSyncSession session,
                                       SharingRestrictions restrictions, boolean dirty) throws java.io.IOException {
        for (Note note : notes) {
            ContentValues values = new ContentValues();
            values.put("guid", note.getGuid());
            values.put("linked_notebook_guid", linkedNotebookGuid);
            values.put("title", note.getTitle());
            values.put("content_length", note.getContentLength());
            values.put("content_hash", note.getContentHash());
            values.put("created", note.getCreated());
            values.put("updated", note.getUpdated());
            values.put("is_active", note.isActive() ? 1 : 0);
            values.put("usn", note.getUpdateSequenceNum());
            values.put("dirty", dirty ? 1 : 0);
            values.put("cached", 1);
            account.getDatabaseHelper().getWritableDatabase().insertWithOnConflict("linked_notes", null, values,
                    android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Lookups of the old guid find the new one from now on. */
    public static void addGuidUpdate(Account account, String oldGuid, String newGuid, int usn) {
        ContentValues update = new ContentValues();
        update.put("usn", usn);
        update.put("old_guid", oldGuid);
        update.put("new_guid", newGuid);
        try {
            account.getDatabaseHelper().getWritableDatabase().insert("guid_updates", null, update);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
