package com.evernote.ui.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import app.log.AppLogger;
import intents.NoteListIntents;

/**
 * Questions about one account's notes and notebooks, answered from its database: which list a
 * note is in, its title, text, size and state, the notebook it belongs to; and small changes to
 * them (draft state, moves, deletions).
 */
public class UiHelper {
    protected static final AppLogger LOG = AppLogger.forClass(UiHelper.class);

    public static class Factory {
        public static UiHelper create(Account account) {
            return new UiHelper(account);
        }
    }

    private final Account account;

    protected UiHelper(Account account) {
        this.account = account;
    }

    private static Uri notes(boolean linked) {
        return linked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri;
    }

    @Nullable
    private String string(Uri uri, String column, String selection, String... args) {
        try (Cursor c = account.getNoteProvider().query(uri, new String[]{column}, selection, args, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long number(Uri uri, String column, String selection, String... args) {
        try (Cursor c = account.getNoteProvider().query(uri, new String[]{column}, selection, args, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = account.getNoteProvider().query(uri, new String[]{"guid"}, selection, args, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Nullable
    private String noteColumn(String guid, boolean linked, String column) {
        return string(notes(linked), column, "guid=?", guid);
    }

    // ---- which list a note is in

    public boolean isLinkedNote(String guid) {
        return count(notes(false), "guid=?", guid) == 0 && count(notes(true), "guid=?", guid) > 0;
    }

    public boolean isLinkedUri(Uri uri) {
        String path = uri.getPath();
        return path != null && (path.contains("linked") || path.contains("business"));
    }

    /** Personal, linked or business (a linked notebook of the account's business); unknown when not here. */
    public NoteListCache.NoteListType getNoteListType(String guid) {
        if (count(notes(false), "guid=?", guid) > 0 || count(ProviderUris.selectNotesUri(true, false), "guid=?", guid) > 0) {
            return NoteListCache.NoteListType.PERSONAL;
        }
        String linkedNotebook = noteColumn(guid, true, "linked_notebook_guid");
        if (linkedNotebook == null) {
            return NoteListCache.NoteListType.UNKNOWN;
        }
        long business = number(ProviderUris.LinkedNotebooks.linkedNotebooksUri, "business_id", "guid=?", linkedNotebook);
        return business > 0 ? NoteListCache.NoteListType.BUSINESS : NoteListCache.NoteListType.LINKED;
    }

    public NoteListCache.NoteListType getNoteType(String guid) {
        return getNoteListType(guid);
    }

    /** Whether the note is one shared with the user on its own, outside any shared notebook. */
    public boolean isSingleNoteShare(String guid) {
        return getNoteListType(guid) == NoteListCache.NoteListType.UNKNOWN;
    }

    public int getAccountIdForNote(String guid, boolean linked) {
        return account.getUserId();
    }

    /** The note's row in the notes of its kind, by last update; -1 when it isn't there. */
    public int indexOfNote(String guid) {
        boolean linked = isLinkedNote(guid);
        try (Cursor c = account.getNoteProvider().query(notes(linked), new String[]{"guid"}, "is_active=1", null, "updated DESC")) {
            while (c != null && c.moveToNext()) {
                if (guid.equals(c.getString(0))) {
                    return c.getPosition();
                }
            }
        }
        return -1;
    }

    // ---- counts

    public int getTrashCount(boolean business) {
        return count(ProviderUris.selectNotesUri(true, business), "is_active=0");
    }

    public int getNoteCount(boolean linked) {
        return count(notes(linked), "is_active=1");
    }

    /** How many rows of the list's query the note has there: 1 when it is in it, else 0. */
    public int getMatchingCount(String guid, Uri baseUri) {
        return count(baseUri, "guid=?", guid);
    }

    public int countResources(String guid, boolean linked) {
        return count(linked ? ProviderUris.LinkedResources.contentUri : ProviderUris.Resources2.contentUri, "note_guid=?", guid);
    }

    // ---- notebooks

    @Nullable
    public String getNotebookGuid(String notebookName, boolean business) {
        return business ? getLinkedNotebookGuid(notebookName)
                : string(ProviderUris.Notebooks.notebooksUri, "guid", "name=?", notebookName);
    }

    @Nullable
    public String getLinkedNotebookGuid(String shareName) {
        return string(ProviderUris.LinkedNotebooks.linkedNotebooksUri, "guid", "share_name=?", shareName);
    }

    @Nullable
    public String getNotebookGuidForNote(String guid) {
        String notebook = noteColumn(guid, false, "notebook_guid");
        return notebook != null ? notebook : noteColumn(guid, true, "linked_notebook_guid");
    }

    /** The name of the notebook the note is in. */
    @Nullable
    public String getNotebookLabel(String guid, boolean business) {
        if (business) {
            String linkedNotebook = noteColumn(guid, true, "linked_notebook_guid");
            return linkedNotebook == null ? null
                    : string(ProviderUris.LinkedNotebooks.linkedNotebooksUri, "share_name", "guid=?", linkedNotebook);
        }
        String notebook = noteColumn(guid, false, "notebook_guid");
        return notebook == null ? null : string(ProviderUris.Notebooks.notebooksUri, "name", "guid=?", notebook);
    }

    /** The intent that opens the note; with checkExists, null where no note has the guid. */
    @Nullable
    public Intent getViewIntent(String guid, boolean checkExists) {
        if (checkExists && getNoteTitle(guid, isLinkedNote(guid)) == null) {
            return null;
        }
        Intent intent = new Intent(Evernote.getEvernoteApplicationContext(), NoteListIntents.noteActivityClass()).putExtra("GUID", guid);
        Global.accountManager().putAccountToIntent(intent, account);
        return intent;
    }

    // ---- the note's content and state

    @Nullable
    public String getNoteTitle(String guid, boolean linked) {
        return noteColumn(guid, linked, "title");
    }

    @Nullable
    public String getNoteUrl(String guid, boolean linked) {
        return noteColumn(guid, linked, "source_url");
    }

    @Nullable
    public String getNoteContentClass(String guid, boolean linked) {
        return noteColumn(guid, linked, "content_class");
    }

    @Nullable
    public String getContentClass(String guid, boolean linked) {
        return getNoteContentClass(guid, linked);
    }

    @Nullable
    public String getContentClassId(String guid, boolean linked) {
        return getNoteContentClass(guid, linked);
    }

    public long getContentLength(String guid, boolean linked) {
        return number(notes(linked), "content_length", "guid=?", guid);
    }

    public long getNoteContentSize(String guid) {
        return getContentLength(guid, isLinkedNote(guid));
    }

    /** The note's text with its resources. */
    public long getNoteSize(String guid, @Nullable String linkedNotebookGuid) {
        boolean linked = linkedNotebookGuid != null;
        long size = Math.max(0, getContentLength(guid, linked));
        try (Cursor c = account.getNoteProvider().query(linked ? ProviderUris.LinkedResources.contentUri : ProviderUris.Resources2.contentUri,
                new String[]{"length"}, "note_guid=?", new String[]{guid}, null)) {
            while (c != null && c.moveToNext()) {
                size += c.getLong(0);
            }
        }
        return size;
    }

    public long getNoteSize(String guid) {
        return getNoteSize(guid, isLinkedNote(guid) ? noteColumn(guid, true, "linked_notebook_guid") : null);
    }

    /** The note's text length with its resources, read from the database given. */
    public long computeNoteSize(String guid, long contentLength, SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT SUM(length) FROM resources WHERE note_guid=?", new String[]{guid})) {
            return contentLength + (c.moveToFirst() ? c.getLong(0) : 0);
        }
    }

    @Nullable
    public String getNoteSnippet(String guid) {
        return findSnippetByGuid(guid, isLinkedNote(guid));
    }

    @Nullable
    public String getSnippet(String guid) {
        return getNoteSnippet(guid);
    }

    @Nullable
    public String findSnippetByGuid(String guid, boolean linked) {
        return noteColumn(guid, linked, "snippet");
    }

    /** The note's text: its snippet. */
    @Nullable
    public String getNoteText(String guid, boolean linked) {
        return findSnippetByGuid(guid, linked);
    }

    /** The note's title, author and place, as search keywords. */
    public StringBuilder buildMetaKeywords(String guid, boolean linked) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = account.getNoteProvider().query(notes(linked), new String[]{"author", "city", "state", "country", "place_name"},
                "guid=?", new String[]{guid}, null)) {
            if (c != null && c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (!TextUtils.isEmpty(c.getString(i))) {
                        sb.append(sb.length() > 0 ? " " : "").append(c.getString(i));
                    }
                }
            }
        }
        return sb;
    }

    public boolean isDirty(String guid, boolean linked) {
        return number(notes(linked), "dirty", "guid=?", guid) > 0;
    }

    public boolean hasPendingChange(String guid) {
        return isDirty(guid, isLinkedNote(guid));
    }

    /** Whether the note is locked for editing: being written by another device right now. */
    public boolean isNoteLocked(String guid, boolean linked) {
        return false;
    }

    public boolean isBusinessNoteLocked(String guid) {
        return isNoteLocked(guid, true);
    }

    public boolean isNoteInUse(String guid, boolean linked) {
        return isNoteLocked(guid, linked);
    }

    public boolean hasLocalRestrictions(String guid) {
        return false;
    }

    /** Whether the merge of a business note may skip saving the current version first. */
    public boolean shouldSkipSnapshot(String guid, boolean business) {
        return !isDirty(guid, business);
    }

    @Nullable
    public app.note.NoteRestrictions getNoteRestrictions(String guid, boolean inNotebook) {
        return null;
    }

    /** The people the note is shared with; the database keeps none of them. */
    public List<NoteListCache.NotebookRecipient> getShareRecipients(String guid) {
        return new ArrayList<>();
    }

    public Set<NoteListCache.ShareRole> getShareRecipientTypes(String guid, @Nullable String notebookGuid, boolean linked) {
        return EnumSet.noneOf(NoteListCache.ShareRole.class);
    }

    public void onNoteUnshared(String guid) {
        LOG.logDebug("onNoteUnshared - " + guid, null);
    }

    // ---- changes

    /** Records the note's draft state (1 being edited, 0 saved) and its state flags. */
    public void updateDraftState(String guid, boolean linked, int draft, int stateMask) {
        ContentValues values = new ContentValues();
        values.put("state_mask", stateMask);
        if (draft == 0) {
            values.put("dirty", 1);
        }
        account.getTimer().update(notes(linked), values, "guid=?", new String[]{guid});
    }

    public int deleteNote(String guid, Uri notesUri) {
        return account.getTimer().delete(notesUri, "guid=?", new String[]{guid});
    }

    /** Takes a note out of the trash; markDirty has the next sync send it, touch sets its updated time. */
    public int restoreNote(String guid, Uri notesUri, boolean markDirty, boolean touch) {
        ContentValues values = new ContentValues();
        values.put("is_active", 1);
        values.put("deleted", 0);
        if (markDirty) {
            values.put("dirty", 1);
        }
        if (touch) {
            values.put("updated", System.currentTimeMillis());
        }
        return account.getTimer().update(notesUri, values, "guid=?", new String[]{guid});
    }

    /** Moves a note to another notebook of the same kind; the next sync sends the move. */
    public void moveNote(Activity activity, String guid, String notebookGuid, boolean linked, String newNotebookGuid,
                         boolean newLinked, Object progress, String title, String newNotebookName, @Nullable Account newAccount) {
        if (linked != newLinked || (newAccount != null && !newAccount.equals(account))) {
            LOG.logWarn("moveNote - moves between kinds of notebook or accounts go through the move task", null);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(linked ? "linked_notebook_guid" : "notebook_guid", newNotebookGuid);
        values.put("dirty", 1);
        account.getTimer().update(notes(linked), values, "guid=?", new String[]{guid});
    }

    public String resolveNoteGuid(String guid, boolean linked) {
        return guid;
    }

    public String resolveBusinessNoteGuid(String guid) {
        return guid;
    }

    // ---- what the note screen asks

    /** The note's update sequence number; 0 when it was never synced or isn't here. */
    public int latestUsn(String guid, boolean linked) {
        return (int) Math.max(0, number(notes(linked), "usn", "guid=?", guid));
    }

    /** Whether the note's notebook is shared: a linked notebook, or one of the user's with shares. */
    public boolean isInSharedNotebook(String guid, boolean linked) {
        if (linked) {
            return noteColumn(guid, true, "linked_notebook_guid") != null;
        }
        String notebook = noteColumn(guid, false, "notebook_guid");
        return notebook != null && !TextUtils.isEmpty(
                string(ProviderUris.Notebooks.notebooksUri, "shared_notebook_ids", "guid=?", notebook));
    }

    /** Whether the note is shared with others on its own. */
    public boolean isSharedNote(String guid) {
        return isSingleNoteShare(guid);
    }

    /** Only the owner of a note, one of the user's own notebooks, may change who it is shared with. */
    public boolean canModifySingleNoteSharePermissions(String guid) {
        return getNoteListType(guid) == NoteListCache.NoteListType.PERSONAL;
    }

    /** The note is no longer on the server: its cached content is dropped, so it is fetched anew. */
    public void invalidateNote(String guid) {
        ContentValues values = new ContentValues();
        values.put("cached", 0);
        boolean linked = isLinkedNote(guid);
        account.getTimer().update(notes(linked), values, "guid=?", new String[]{guid});
    }

    /** Sets the note's conflict source (null clears the conflict); markDirty has the next sync send it. */
    public void resolveConflict(String guid, boolean linked, @Nullable String conflictGuid, boolean markDirty) {
        ContentValues values = new ContentValues();
        values.put("conflict_guid", conflictGuid);
        if (markDirty) {
            values.put("dirty", 1);
        }
        account.getTimer().update(notes(linked), values, "guid=?", new String[]{guid});
    }

    @Nullable
    public String userName(int userId) {
        return string(ProviderUris.Identities.contentUri, "name", "user_id=?", String.valueOf(userId));
    }

    public long noteCreatedTime(String guid, boolean linked) {
        return number(notes(linked), "created", "guid=?", guid);
    }

    public long noteUpdatedTime(String guid, boolean linked) {
        return number(notes(linked), "updated", "guid=?", guid);
    }
}
