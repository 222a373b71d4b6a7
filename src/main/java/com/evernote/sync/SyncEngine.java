/*
 * sync() sends before it receives, in a fixed order: notebooks, then tags, then notes, since a new
 * notebook or tag gets its guid from the store and the rows that point at it are rewritten before
 * the notes are read and sent. receive() then pages through sync chunks from the stored update
 * sequence number, applying each chunk and saving its high number in one transaction, and
 * receiveLinkedNotebooks() upserts the linked notebooks. saveNote leaves notes still dirty here
 * untouched. sync() is synchronized, so two syncs on one engine never interleave.
 */
package com.evernote.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLogger;
import app.note.Note;
import app.note.NoteAttributes;
import app.note.NoteList;
import app.note.Resource;
import app.note.ResourceAttributes;
import app.note.ResourceData;
import app.note.TagRef;
import app.note.UserResult;
import app.notestore.client.NoteStoreClient;
import app.notestore.client.ResultPayload;
import app.notestore.client.SyncChunk;
import app.notestore.client.SyncChunkFilter;
import app.util.AppUtils2;

import com.evernote.Evernote;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.provider.NoteFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;
import types.SharedNotebook;

import types.NotebookScope;
import types.ShareLevel;

/**
 * One account's note sync: sends the notebooks, tags and notes changed here (dirty rows of the account's
 * database) to the note store, then takes every change the store has past the account's last
 * update sequence number into the database, note content and attachments into the note files, and the account's
 * linked notebooks (a business's notebooks for its members) into remote_notebooks. It keeps what the
 * store counts as uploaded in this billing cycle.
 */
public class SyncEngine {
    private static final AppLogger LOGGER = new AppLogger(SyncEngine.class.getSimpleName(), null);
    /**
     * The most entries asked for per chunk; with a stored number of 0 and a store at 250, receive
     * asks again from each chunk's high number until it reaches 250.
     */
    private static final int CHUNK_SIZE = 100;

    private final Provider<?> storeProvider;
    private final Account account;
    /**
     * Written only at the end of receive, to the last number applied; 0 until a sync has received.
     */
    private int updateCount;

    /** storeProvider makes a note store client of the account's note store url on each get(). */
    public SyncEngine(Provider<?> storeProvider, Account account) {
        this.storeProvider = storeProvider;
        this.account = account;
    }

    /** The account's update sequence number after the last sync. */
    public int getUpdateCount() {
        return updateCount;
    }

    /** Returns the number of notebooks and notes sent and received. */
    public synchronized int sync() throws Exception {
        // One client, token and writable database are taken here and shared by every step of this
        // sync.
        NoteStoreClient store = (NoteStoreClient) storeProvider.get();
        String token = account.getAuthToken();
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // sendNotes runs last because it reads each note's notebook_guid and note_tag rows, which
        // sendNotebooks and sendTags have already moved to the store's guids.
        int sent = sendNotebooks(db, store, token) + sendTags(db, store, token) + sendNotes(db, store, token);
        // Receiving after sending matters: sending cleared the dirty flags, so the chunks that
        // carry these same changes back replace the rows with the store's copies instead of being
        // skipped.
        int received = receive(db, store, token) + receiveLinkedNotebooks(db, store, token);
        LOGGER.info("sync of " + account.getUserId() + ": sent " + sent + ", received " + received);
        // Sent rows plus received notebooks, tags, notes and links; expunged guids are not
        // counted. Any exception ends the sync, and the steps already done keep their writes.
        return sent + received;
    }

    /** Takes notes fetched from the note store outside a sync into the database, as a sync does. */
    public void saveNotes(List<Note> notes, NoteStoreClient store, String token) throws Exception {
        // Every note goes through the same dirty check as a synced note, into the account's own
        // notes table.
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        for (Note note : notes) {
            saveNote(db, store, token, note);
        }
    }

    private int sendNotebooks(SQLiteDatabase db, NoteStoreClient store, String token) throws Exception {
        int count = 0;
        // Only dirty rows go up; a usn of 0 marks a notebook the store has never seen, which is
        // created rather than updated.
        try (Cursor cursor = db.query("notebooks", new String[]{"guid", "name", "stack", "usn"}, "dirty=1",
                null, null, null, null)) {
            while (cursor.moveToNext()) {
                String guid = cursor.getString(0);
                NoteList notebook = new NoteList();
                notebook.setName(cursor.getString(1));
                notebook.setStack(cursor.getString(2));
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                if (cursor.getInt(3) == 0) {
                    // The store assigns the real guid: the row takes the store's guid and usn, and
                    // every note still pointing at the local guid is moved to it before sendNotes
                    // reads the notes.
                    NoteList created = store.createNotebook(token, notebook);
                    values.put("guid", created.getGuid());
                    values.put("usn", created.getUpdateSequenceNum());
                    ContentValues notes = new ContentValues();
                    notes.put("notebook_guid", created.getGuid());
                    db.update("notes", notes, "notebook_guid=?", new String[]{guid});
                } else {
                    notebook.setGuid(guid);
                    // updateNotebook returns the notebook's new update sequence number, stored as
                    // the row's usn.
                    values.put("usn", store.updateNotebook(token, notebook));
                }
                // The where clause uses the old guid, which still names the row, since this same
                // update is what writes the new guid.
                db.update("notebooks", values, "guid=?", new String[]{guid});
                count++;
            }
        }
        return count;
    }

    /** Tags made or renamed here go up before the notes that carry them, which then name them by the store's guids. */
    private int sendTags(SQLiteDatabase db, NoteStoreClient store, String token) throws Exception {
        int count = 0;
        try (Cursor cursor = db.query("tags_table", new String[]{"guid", "name", "parent_guid", "usn"}, "dirty=1",
                null, null, null, null)) {
            while (cursor.moveToNext()) {
                String guid = cursor.getString(0);
                TagRef tag = new TagRef();
                tag.setName(cursor.getString(1));
                // Read from the table rather than the cursor so that, when a new parent tag came
                // earlier in this loop, the child gets the parent's store guid written just below
                // instead of the stale local one.
                tag.setParentGuid(DatabaseUtils.stringForQuery(db, "SELECT parent_guid FROM tags_table WHERE guid=?",
                        new String[]{guid}));
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                // A usn of 0 marks a tag the store has never seen, which is created.
                if (cursor.getInt(3) == 0) {
                    TagRef created = store.createTag(token, tag);
                    values.put("guid", created.getGuid());
                    values.put("usn", created.getUpdateSequenceNum());
                    ContentValues notes = new ContentValues();
                    notes.put("tag_guid", created.getGuid());
                    // Notes' tag links and child tags both follow the new tag to the store's guid,
                    // so later notes in sendNotes and later children in this loop name it
                    // correctly.
                    db.update("note_tag", notes, "tag_guid=?", new String[]{guid});
                    ContentValues children = new ContentValues();
                    children.put("parent_guid", created.getGuid());
                    db.update("tags_table", children, "parent_guid=?", new String[]{guid});
                } else {
                    tag.setGuid(guid);
                    // updateTag returns the tag's new update sequence number.
                    values.put("usn", store.updateTag(token, tag));
                }
                db.update("tags_table", values, "guid=?", new String[]{guid});
                count++;
            }
        }
        return count;
    }

    private int sendNotes(SQLiteDatabase db, NoteStoreClient store, String token) throws Exception {
        NoteFileHelper files = account.getFileHelper();
        int count = 0;
        // The column order is fixed: attributes() reads indexes 7 to 14 and the loop reads 0 to 6.
        try (Cursor cursor = db.query("notes", new String[]{"guid", "notebook_guid", "title", "created", "updated",
                "is_active", "usn", "content_class", "source", "source_url", "source_app", "author", "task_date",
                "task_due_date", "task_complete_date"}, "dirty=1", null, null, null, null)) {
            while (cursor.moveToNext()) {
                String guid = cursor.getString(0);
                Note note = new Note();
                note.setNotebookGuid(cursor.getString(1));
                note.setTitle(cursor.getString(2));
                note.setCreated(cursor.getLong(3));
                note.setUpdated(cursor.getLong(4));
                note.setActive(cursor.getInt(5) != 0);
                // The body is built from the note's files by generateEnmlContent, not read from a
                // column.
                note.setContent(SyncService.generateEnmlContent(account, guid, false));
                note.setTagGuids(tagGuids(db, guid));
                note.setAttributes(attributes(cursor));
                // resources() reads each attachment's file; a missing file throws, ending the sync
                // before this note's dirty flag is cleared, so the note is tried again next time.
                note.setResources(resources(db, files, guid));
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                Note sent;
                // A usn of 0 means a note the store has never seen: it is created and its files
                // and rows move to the store's guid.
                if (cursor.getInt(6) == 0) {
                    sent = store.createNote(token, note);
                    moveNote(db, files, guid, sent);
                    values.put("guid", sent.getGuid());
                } else {
                    note.setGuid(guid);
                    sent = store.updateNote(token, note);
                }
                // The row keeps the store's usn, length and hash; the update still targets the
                // local guid, which for a new note is replaced in this same update.
                values.put("usn", sent.getUpdateSequenceNum());
                values.put("content_length", sent.getContentLength());
                values.put("content_hash", sent.getContentHash());
                db.update("notes", values, "guid=?", new String[]{guid});
                count++;
            }
        }
        return count;
    }

    /** The store names a new note itself: the local files follow it, and lookups of the old guid find the new one. */
    private void moveNote(SQLiteDatabase db, NoteFileHelper files, String oldGuid, Note created) throws IOException {
        File from = new File(files.getNotePath(oldGuid, false, false));
        // Notes lie in folders by the first letters of their guid: the new guid's folder may be new.
        File to = new File(files.getNotePath(created.getGuid(), false, false));
        to.getParentFile().mkdirs();
        // A note with no file on disk moves nothing; a failed rename throws before any row
        // changes, so the note stays dirty under its old guid.
        if (from.exists() && !from.renameTo(to)) {
            throw new IOException("Cannot move the files of note " + oldGuid);
        }
        ContentValues update = new ContentValues();
        update.put("usn", created.getUpdateSequenceNum());
        update.put("old_guid", oldGuid);
        update.put("new_guid", created.getGuid());
        // guid_updates keeps each old guid with its new guid and the store's number, for lookups
        // of the old guid.
        db.insert("guid_updates", null, update);
        ContentValues rows = new ContentValues();
        rows.put("note_guid", created.getGuid());
        // Tag links and attachments follow here; the notes row itself is renamed by sendNotes
        // afterwards.
        db.update("note_tag", rows, "note_guid=?", new String[]{oldGuid});
        db.update("resources", rows, "note_guid=?", new String[]{oldGuid});
    }

    /** The note's attributes, from the columns (7 on) that saveNote fills from them. */
    private static NoteAttributes attributes(Cursor cursor) {
        NoteAttributes attributes = new NoteAttributes();
        attributes.setContentClass(cursor.getString(7));
        attributes.setSource(cursor.getString(8));
        attributes.setSourceURL(cursor.getString(9));
        attributes.setSourceApplication(cursor.getString(10));
        attributes.setAuthor(cursor.getString(11));
        // Reminder fields are set only for non-null columns, so a note without a reminder sends no
        // value rather than 0.
        if (!cursor.isNull(12)) {
            attributes.setReminderOrder(cursor.getLong(12));
        }
        if (!cursor.isNull(13)) {
            attributes.setReminderTime(cursor.getLong(13));
        }
        if (!cursor.isNull(14)) {
            attributes.setReminderDoneTime(cursor.getLong(14));
        }
        return attributes;
    }

    /** The note's attachments, each with the data of the file that the note keeps for it. */
    private static List<Resource> resources(SQLiteDatabase db, NoteFileHelper files, String noteGuid) throws IOException {
        List<Resource> resources = new ArrayList<>();
        try (Cursor cursor = db.query("resources", new String[]{"mime", "hash", "width", "height", "filename"}, "note_guid=?",
                new String[]{noteGuid}, null, null, null)) {
            while (cursor.moveToNext()) {
                ResourceData data = new ResourceData();
                // The hash blob names the attachment's file: its hex form is the file's key under
                // the note.
                data.setBodyHash(cursor.getBlob(1));
                data.setBody(Files.readAllBytes(new File(files.getResourcePath(noteGuid,
                        EDAMUtil.bytesToHex(data.getBodyHash()), false, false)).toPath()));
                // The size comes from the bytes read, so it always matches the body sent.
                data.setSize(data.getBody().length);
                Resource resource = new Resource();
                resource.setMime(cursor.getString(0));
                resource.setData(data);
                resource.setWidth((short) cursor.getInt(2));
                resource.setHeight((short) cursor.getInt(3));
                resource.setAttributes(new ResourceAttributes());
                resource.getAttributes().setFileName(cursor.getString(4));
                resources.add(resource);
            }
        }
        return resources;
    }

    /** The guids of the note's tags. */
    private static List<String> tagGuids(SQLiteDatabase db, String noteGuid) {
        List<String> guids = new ArrayList<>();
        try (Cursor cursor = db.query("note_tag", new String[]{"tag_guid"}, "note_guid=?", new String[]{noteGuid},
                null, null, null)) {
            while (cursor.moveToNext()) {
                guids.add(cursor.getString(0));
            }
        }
        return guids;
    }

    private int receive(SQLiteDatabase db, NoteStoreClient store, String token) throws Exception {
        // 0 when usn_state is empty, so the first sync asks for everything from the start.
        int lastUsn = readUsn(db);
        ResultPayload state = store.getSyncState(token);
        // The uploaded amount is stored on every sync, even when the store has nothing new.
        account.info().setUploaded(state.getUploaded());
        // Notes, notebooks, tags and expunged guids are asked for; the filter asks for nothing
        // else.
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        filter.setIncludeNotebooks(true);
        filter.setIncludeTags(true);
        filter.setIncludeExpunged(true);
        int count = 0;
        // Runs until the stored number reaches the store's: from 120 with the store at 340, chunks
        // ending at 220, 320 and 340 take three rounds.
        while (lastUsn < state.getUpdateCount()) {
            SyncChunk chunk = store.getFilteredSyncChunk(token, lastUsn, CHUNK_SIZE, filter);
            // A chunk without a high number would never move lastUsn forward, so the loop stops
            // rather than asking forever.
            if (!chunk.isSetChunkHighUSN()) {
                break;
            }
            // The chunk and its usn_state write commit together; a failure rolls both back, and
            // the next sync asks for the same chunk again.
            db.beginTransaction();
            try {
                if (chunk.getNotebooks() != null) {
                    for (NoteList notebook : chunk.getNotebooks()) {
                        saveNotebook(db, notebook);
                        count++;
                    }
                }
                if (chunk.getTags() != null) {
                    for (TagRef tag : chunk.getTags()) {
                        saveTag(db, tag);
                        count++;
                    }
                }
                if (chunk.getNotes() != null) {
                    for (Note note : chunk.getNotes()) {
                        // Each note is fetched whole from the store inside the transaction, so a
                        // failed fetch rolls back the whole chunk.
                        saveNote(db, store, token, note);
                        count++;
                    }
                }
                if (chunk.getExpungedNotes() != null) {
                    for (String guid : chunk.getExpungedNotes()) {
                        // Expunged guids are deleted by guid; a guid not in the table deletes
                        // nothing.
                        db.delete("notes", "guid=?", new String[]{guid});
                    }
                }
                if (chunk.getExpungedNotebooks() != null) {
                    for (String guid : chunk.getExpungedNotebooks()) {
                        db.delete("notebooks", "guid=?", new String[]{guid});
                    }
                }
                if (chunk.getExpungedTags() != null) {
                    for (String guid : chunk.getExpungedTags()) {
                        // A tag's links go first, so no note_tag row is left naming the removed
                        // tag.
                        db.delete("note_tag", "tag_guid=?", new String[]{guid});
                        db.delete("tags_table", "guid=?", new String[]{guid});
                    }
                }
                // Recomputed for every notebook after each chunk, counting active notes only: a
                // notebook with 3 active and 2 inactive notes gets 3.
                db.execSQL("UPDATE notebooks SET note_count=(SELECT COUNT(*) FROM notes WHERE notes.notebook_guid=notebooks.guid"
                        + " AND is_active=1)");
                lastUsn = chunk.getChunkHighUSN();
                ContentValues usn = new ContentValues();
                usn.put("usn", lastUsn);
                // usn_state holds one row: it is updated, or inserted when the table is still
                // empty on the first sync.
                if (db.update("usn_state", usn, null, null) == 0) {
                    db.insert("usn_state", null, usn);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // The last number applied; below the store's number when a chunk without a high number
        // stopped the loop.
        updateCount = lastUsn;
        return count;
    }

    /**
     * Each linked notebook's row: the link as the account's note store lists it (as
     * SyncHelper's toLinkedNotebookRecord reads it), with the guid, restrictions and publishing of
     * its notebook, which the notebook's own session looks up.
     */
    private int receiveLinkedNotebooks(SQLiteDatabase db, NoteStoreClient store, String token) throws Exception {
        List<UserResult> links = store.listLinkedNotebooks(token);
        // No session is made for an empty list; the loop, its only reader, then does not run.
        EvernoteSession session = links.isEmpty() ? null : EvernoteService.getSession2(Evernote.getAppContext(), account);
        for (UserResult link : links) {
            // Each link asks its own notebook's session for the notebook, so every link costs a
            // separate request.
            NoteList notebook = session.getLinkedNotebookSession(Evernote.getAppContext(), link).getLinkInfo(link).notebook;
            ContentValues values = new ContentValues();
            values.put("guid", link.getGuid());
            values.put("notebook_guid", notebook.getGuid());
            values.put("share_name", link.getShareName());
            values.put("user_name", link.getUsername());
            values.put("shard_id", link.getShardId());
            values.put("share_key", link.getSharedNotebookGlobalId());
            values.put("uri", link.getUri());
            values.put("notestore_url", link.getNoteStoreUrl());
            values.put("web_prefix_url", link.getWebApiUrlPrefix());
            values.put("stack", link.getStack());
            values.put("business_id", link.getBusinessId());
            values.put("usn", link.getUpdateSequenceNum());
            values.put("uploaded", 1);
            values.put("dirty", 0);
            // Restrictions become permission flags; no restrictions give 0.
            values.put("permissions", notebook.getRestrictions() == null ? 0 : AppUtils2.notebookRestrictionsToFlags(notebook.getRestrictions()));
            values.put("published_to_business", notebook.isPublished() ? 1 : 0);
            // An existing row is updated by guid; sync_mode and remote_source are set only on
            // insert, so a row already there keeps its own values for them.
            if (db.update("remote_notebooks", values, "guid=?", new String[]{link.getGuid()}) == 0) {
                values.put("sync_mode", ShareLevel.META.getValue());
                values.put("remote_source", NotebookScope.LINKED_NOTEBOOK.getValue());
                db.insertOrThrow("remote_notebooks", null, values);
            }
        }
        // The count of links listed, whether each was updated or inserted.
        return links.size();
    }

    private static int readUsn(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT usn FROM usn_state", null)) {
            // 0 when usn_state has no row yet.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private static void saveNotebook(SQLiteDatabase db, NoteList notebook) {
        ContentValues values = new ContentValues();
        values.put("guid", notebook.getGuid());
        values.put("name", notebook.getName());
        values.put("stack", notebook.getStack());
        values.put("usn", notebook.getUpdateSequenceNum());
        values.put("dirty", 0);
        // Kept from the existing row (0 for a new notebook), since the replace below would
        // otherwise reset it.
        values.put("offline", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(offline), 0) FROM notebooks WHERE guid=?",
                new String[]{notebook.getGuid()}));
        values.put("published", notebook.isPublished() ? 1 : 0);
        values.put("service_created", notebook.getServiceCreated());
        values.put("service_updated", notebook.getServiceUpdated());
        // The ids of the notebook's shares, comma separated, which the notebook list reads.
        StringBuilder shares = new StringBuilder();
        if (notebook.isSetSharedNotebooks()) {
            for (SharedNotebook share : notebook.getSharedNotebooks()) {
                // Shares with ids 7 and 9 give "7,9"; a notebook without shares gives an empty
                // string.
                shares.append(shares.length() == 0 ? "" : ",").append(share.getId());
            }
        }
        values.put("shared_notebook_ids", shares.toString());
        // REPLACE deletes the old row and inserts this one, so any column not put here returns to
        // its default.
        db.insertWithOnConflict("notebooks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static void saveTag(SQLiteDatabase db, TagRef tag) {
        ContentValues values = new ContentValues();
        values.put("guid", tag.getGuid());
        values.put("name", tag.getName());
        values.put("parent_guid", tag.getParentGuid());
        values.put("usn", tag.getUpdateSequenceNum());
        values.put("dirty", 0);
        // Replaced by guid with dirty cleared, like saveNotebook.
        db.insertWithOnConflict("tags_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A note changed here since the last sync is kept as it is; it goes up on the next sync. A
     * linked notebook's note goes into linked_notes under its notebook's guid.
     */
    private void saveNote(SQLiteDatabase db, NoteStoreClient store, String token, Note note) throws Exception {
        saveNote(db, store, token, note, null);
    }

    /** Takes one note of a linked notebook (or, without one, the account's own) into the database. */
    public void saveNote(Note note, NoteStoreClient store, String token, String linkedNotebookGuid) throws Exception {
        saveNote(account.getDatabaseHelper().getWritableDatabase(), store, token, note, linkedNotebookGuid);
    }

    private void saveNote(SQLiteDatabase db, NoteStoreClient store, String token, Note note, String linkedNotebookGuid) throws Exception {
        // The account's own notes go to notes, a linked notebook's to linked_notes; the file paths
        // below follow the same choice.
        String table = linkedNotebookGuid == null ? "notes" : "linked_notes";
        try (Cursor dirty = db.query(table, new String[]{"guid"}, "guid=? AND dirty=1",
                new String[]{note.getGuid()}, null, null, null)) {
            // A note still dirty here has local edits that sendNotes has not sent; it is left
            // alone and nothing is fetched.
            if (dirty.moveToFirst()) {
                return;
            }
        }
        // The chunk's note is refetched whole: the file write below needs its content and
        // saveResources needs each attachment's body.
        Note full = store.getNote(token, note.getGuid(), true, true, false, false);
        // The content file is written before the row, so a failed write leaves the row as it was.
        try (OutputStream out = new FileOutputStream(
                account.getFileHelper().getEnmlPath(full.getGuid(), linkedNotebookGuid != null, true, false))) {
            out.write(full.getContent().getBytes(StandardCharsets.UTF_8));
        }
        ContentValues values = new ContentValues();
        values.put("guid", full.getGuid());
        if (linkedNotebookGuid == null) {
            values.put("notebook_guid", full.getNotebookGuid());
        } else {
            values.put("linked_notebook_guid", linkedNotebookGuid);
        }
        values.put("title", full.getTitle());
        values.put("content_length", full.getContentLength());
        values.put("content_hash", full.getContentHash());
        values.put("created", full.getCreated());
        values.put("updated", full.getUpdated());
        values.put("deleted", full.getDeleted());
        values.put("is_active", full.isActive() ? 1 : 0);
        values.put("usn", full.getUpdateSequenceNum());
        values.put("cached", 1);
        values.put("dirty", 0);
        NoteAttributes attributes = full.getAttributes();
        // Without attributes these columns are not put, and the REPLACE below resets them to their
        // defaults.
        if (attributes != null) {
            // The columns that NoteMerger compares with the same attributes.
            values.put("content_class", attributes.getContentClass());
            values.put("source", attributes.getSource());
            values.put("source_url", attributes.getSourceURL());
            values.put("source_app", attributes.getSourceApplication());
            values.put("author", attributes.getAuthor());
            values.put("task_date", attributes.getReminderOrder());
            values.put("task_due_date", attributes.getReminderTime());
            values.put("task_complete_date", attributes.getReminderDoneTime());
        }
        // REPLACE by guid, so a note the database already holds is overwritten, not duplicated.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Tag links are kept only for the account's own notes; linked notes keep none.
        if (linkedNotebookGuid == null) {
            // The note's tags are the ones the store names.
            db.delete("note_tag", "note_guid=?", new String[]{full.getGuid()});
            // A null tag list leaves the note with no links.
            for (String tag : full.getTagGuids() == null ? new ArrayList<String>() : full.getTagGuids()) {
                ContentValues row = new ContentValues();
                row.put("note_guid", full.getGuid());
                row.put("tag_guid", tag);
                db.insert("note_tag", null, row);
            }
        }
        // Attachments go last, after the note's row exists.
        saveResources(db, full, linkedNotebookGuid);
    }

    /** The note's attachments are the ones the store holds: a row each, and its data in the file where the editor looks for it. */
    private void saveResources(SQLiteDatabase db, Note note, String linkedNotebookGuid) throws IOException {
        String table = linkedNotebookGuid == null ? "resources" : "linked_resources";
        // The old rows are deleted first, so attachments the store no longer holds lose their row
        // and the plain insert below cannot duplicate one.
        db.delete(table, "note_guid=?", new String[]{note.getGuid()});
        for (Resource resource : note.getResources() == null ? new ArrayList<Resource>() : note.getResources()) {
            byte[] hash = resource.getData().getBodyHash();
            // The file is named by the hash's hex form under the note and written before its row.
            try (OutputStream out = new FileOutputStream(account.getFileHelper().getResourcePath(note.getGuid(),
                    EDAMUtil.bytesToHex(hash), linkedNotebookGuid != null, true))) {
                out.write(resource.getData().getBody());
            }
            ContentValues values = new ContentValues();
            values.put("guid", resource.getGuid());
            values.put("note_guid", note.getGuid());
            values.put("mime", resource.getMime());
            values.put("hash", hash);
            values.put("length", resource.getData().getSize());
            values.put("width", resource.getWidth());
            values.put("height", resource.getHeight());
            values.put("filename", resource.getAttributes() == null ? null : resource.getAttributes().getFileName());
            values.put("usn", resource.getUpdateSequenceNum());
            values.put("cached", 1);
            values.put("dirty", 0);
            values.put("has_recognition", 0);
            values.put("reco_cached", 0);
            // Only linked attachments carry the notebook's guid.
            if (linkedNotebookGuid != null) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
            }
            db.insert(table, null, values);
        }
    }
}
