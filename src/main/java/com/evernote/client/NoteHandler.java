package com.evernote.client;

import app.note.Note;
import com.evernote.sync.SyncEngine;

import java.util.List;

/** Stores notes fetched from the note store into the account's database, as a sync does. */
final class NoteHandler {
    private NoteHandler() {
    }

    static void updateNotes(Account account, List<Note> notes, AbstractSyncSession session, UserStoreConnection conn) throws Exception {
        new SyncEngine(null, account).saveNotes(notes, conn.getClient(), session.getAuthenticationToken());
    }
}
