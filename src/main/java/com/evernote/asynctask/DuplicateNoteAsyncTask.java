/*
 * Duplicates a note for an account in a background task, showing a progress dialog while it runs
 * and handing the new note's guid, or the failure, to a callback. doBackgroundWork first tries the
 * server-side copyNote call when the source note's list type matches the destination kind, the
 * note is not dirty and its content class allows it. Otherwise it copies by hand: it reads the
 * source row, copies the note's directory, gives the note and its resources new guids, and writes
 * rows to the personal or linked tables. It then carries over ink signatures, tags, thumbnail and
 * snippet, and finishes with a content-class handler or a broadcast, plus a sync request. The
 * background code sets copySucceeded and copyException, and onPostExecute reads copyException
 * after the dialog that onPreExecute created is dismissed.
 */
package com.evernote.asynctask;

import app.context.EvernoteBroadcasts;
import app.log.AppLogger;
import app.note.NoteAttributes;
import app.note.Note;
import app.note.Resource;
import app.note.ServiceLevel;
import app.note.SharingRestrictions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;

import com.evernote.Evernote;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteDbHelper;
import com.evernote.client.SyncService;
import com.evernote.client.UserStoreConnection;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.provider.NotebookProvider;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.lightnote.R;

import drafts.DraftManager;
import notification.SpaceLinkBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import contentclass.ContentClassHandler;
import content.ContentClasses;
import content.NoteIntentValues;

public class DuplicateNoteAsyncTask extends AsyncTask<Void, Void, Note> {

    /**
     * One logger shared by every instance of the task.
     */
    protected static final AppLogger LOG = new AppLogger("DuplicateNoteAsyncTask", null);
    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute, so it is null until
     * onPreExecute has run.
     */
    private ProgressDialog progressDialog;
    /**
     * Set once at the end of doBackgroundWork to whether a copied note is returned; false before
     * then.
     */
    private boolean copySucceeded;
    /**
     * Exception caught during the manual copy, passed to the callback on failure; stays null when
     * the source row is not found or only the copyNote attempt failed.
     */
    private Exception copyException;
    /**
     * Set only by the Activity constructor; used as the dialog context when no fragment was given.
     */
    private Activity activity;
    /**
     * May be null, in which case onPostExecute reports nothing.
     */
    private AsyncCallback callback;

    /**
     * Guid of the source note: the key for the row, resource, file, thumbnail and snippet lookups,
     * and for the draft lock while the source is read.
     */
    private final String noteGuid;

    /**
     * Taken from the fragment or, in the Activity constructor, from Global.defaultAccount().
     */
    private final Account account;
    /**
     * Chooses the linked tables over the personal ones when reading the source note and its
     * resources, and is passed to the file helper for the source directory path.
     */
    private boolean inLinkedNotebook;
    /**
     * Used in the linked-note query and the resource download, and it becomes the copy's notebook
     * guid when coSpaceGuid is non-empty.
     */
    private String linkedNotebookGuid;

    /* Guid of the Notebook we want to duplicate the original note to */
    private String notebookGuid;
    /**
     * Chooses the destination tables in the manual copy (linked when true, personal when false),
     * forces the BASIC former service level and adds the notebook guid to the callback result.
     */
    private boolean isBusinessNotebook;
    /**
     * When non-empty, reminders are cleared from the copy, the former service level is BASIC, the
     * copy goes into linkedNotebookGuid and no tags are copied.
     */
    private String coSpaceGuid;
    /**
     * Set only by the fragment constructor; its activity is the dialog context, and whether it is
     * attached decides if onPostExecute reports at all.
     */
    private EvernoteFragment fragment;

    /* Parameters to this constructor include the fragment that
     * manages the duplication as well as ids for the original note to copy
     * the original note's notebook, and the destination notebook
     */
    public DuplicateNoteAsyncTask(EvernoteFragment fragment, String srcNoteGuid, String linkedNotebookGuid,
                                  boolean inLinkedNotebook, String destNotebookGuid, boolean isBusinessNotebook, String coSpaceGuid, String providerUri, AsyncCallback callback) {

        this.fragment = fragment;
        // The account comes from the fragment here, while the Activity constructor uses the global
        // default account.
        this.account = fragment.getAccount();
        this.noteGuid = srcNoteGuid;
        this.inLinkedNotebook = inLinkedNotebook;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.notebookGuid = destNotebookGuid;
        this.isBusinessNotebook = isBusinessNotebook;
        this.coSpaceGuid = coSpaceGuid;
        this.callback = callback;
    }

    /**
     * Leaves fragment null, so onPreExecute uses this activity for the dialog and onPostExecute
     * skips the attachment check.
     */
    public DuplicateNoteAsyncTask(Activity activity, String srcNoteGuid, String linkedNotebookGuid,
                                  boolean inLinkedNotebook, String destNotebookGuid, boolean isBusinessNotebook, String coSpaceGuid, String providerUri, AsyncCallback callback) {

        this.activity = activity;
        this.account = Global.defaultAccount();
        this.noteGuid = srcNoteGuid;
        this.inLinkedNotebook = inLinkedNotebook;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.notebookGuid = destNotebookGuid;
        this.isBusinessNotebook = isBusinessNotebook;
        this.coSpaceGuid = coSpaceGuid;
        this.callback = callback;
    }

    /**
     * Builds an untitled dialog with the processing message; requestWindowFeature runs before
     * show, which onPreExecute calls.
     */
    private ProgressDialog createProgressDialog(final Context context) {
        ProgressDialog res = new ProgressDialog(context);
        res.requestWindowFeature(Window.FEATURE_NO_TITLE);
        res.setMessage(context.getString(R.string.processing));
        return res;
    }

    // delete note attr within coSpace
    private void removeAttrInfosInSpace(Note copiedNote) {
        // An empty or null coSpaceGuid leaves the attributes untouched; otherwise the reminder
        // time, done time and order are zeroed and their isSet flags cleared, so the copy has no
        // reminders.
        if (TextUtils.isEmpty(coSpaceGuid)) {
            return;
        }
        NoteAttributes noteAttributes = copiedNote.getAttributes();
        noteAttributes.setReminderTimeIsSet(false);
        noteAttributes.setReminderTime(0L);
        noteAttributes.setReminderDoneTimeIsSet(false);
        noteAttributes.setReminderDoneTime(0L);
        noteAttributes.setReminderOrder(0L);
        noteAttributes.setReminderOrderIsSet(false);
    }

    private void insertDataToCoSpaceNoteTable(String noteGuid) {
        if (TextHighlightUtil.isEmpty(this.coSpaceGuid)) {
            return;
        }
    }

    /**
     * Reads copySucceeded, which holds false until doBackgroundWork has finished with a non-null
     * note.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return this.copySucceeded;
    }

    /**
     * Runs two phases in order: an optional copyNote call, then the manual copy whenever that call
     * was skipped, failed or returned null. It returns the copied note, or null on failure, and
     * sets copySucceeded to match.
     */
    public Note doBackgroundWork(Void... args) {

        final Context context = Evernote.getAppContext();
        // UNKNOWN stays in place if the lookup throws, and it matches neither branch below, so the
        // API path is skipped.
        NoteListCache.NoteListType noteListType = NoteListCache.NoteListType.UNKNOWN;
        boolean canUseCopyNoteApi = false;

        // Check to see if we can use the copyNote() API to duplicate the note.
        try {
            noteListType = account.getUiHelper().getNoteListType(noteGuid);
            // The API is used only when source and destination are the same kind. Example: a
            // PERSONAL note going into a notebook whose isBusinessNotebook flag is false
            // qualifies, while a PERSONAL note going into a business notebook does not and is
            // copied by hand. The business test asks the provider helper, but the personal test
            // relies on the constructor flag.
            if (account.getProviderHelper().isBusinessNotebook(this.notebookGuid) && noteListType == NoteListCache.NoteListType.BUSINESS) {
                canUseCopyNoteApi = true;
            } else if (!isBusinessNotebook && noteListType == NoteListCache.NoteListType.PERSONAL) {
                canUseCopyNoteApi = true;
            }

            if (canUseCopyNoteApi) {
                String contentClassStr = account.getUiHelper().getNoteContentClass(noteGuid, this.inLinkedNotebook);
                // Notes of this content class are not copied through the API
                if (TextUtils.equals(contentClassStr, ContentClasses.NO_API_COPY.getContentClass())) {
                    canUseCopyNoteApi = false;
                }
            }
        } catch (Exception e) {
            // Lookup errors are logged and not rethrown; the flag keeps whatever value it held
            // when the exception came.
            LOG.logError("doInBackground - exception thrown determining if copyNote API usage is allowed: ", e);
        }

        Note note = null;
        boolean copyNoteSucceeded = false;

        // This section handles duplication via the copy note API.
        if (canUseCopyNoteApi) {

            // Figure out if the note is already dirty, and if so, then we should back off to the
            // manual copy
            boolean isDirty = true;
            NoteListCache noteListCache = NoteListCache.createForTarget(account, noteGuid, inLinkedNotebook);
            if (noteListCache.getCount() > 0) {
                isDirty = noteListCache.isDirty(0);
            }

            if (!isDirty) {
                LOG.debug("doInBackground - note is not dirty");
                UserStoreConnection sync = null;
                AbstractSyncSession session = null;
                try {
                    // The personal session is used unless the source list type is BUSINESS, in
                    // which case its business session makes the call.
                    EvernoteSession evernoteSession = EvernoteService.getSession2(context, account.getInfo());
                    session = evernoteSession;
                    if (noteListType == NoteListCache.NoteListType.BUSINESS) {
                        LOG.debug("doInBackground - calling copyNote() on business session");
                        session = evernoteSession.getBusinessSession(context);
                    } else {
                        LOG.debug("doInBackground - calling copyNote() on personal Evernote session");
                    }
                    sync = session.getSyncConnection();
                    // Copies the note on the server into notebookGuid; no local rows are written
                    // on this path.
                    note = session.copyNote(sync, noteGuid, notebookGuid);
                    if (note != null) {
                        LOG.debug("doInBackground - duplicated note via copyNote API successfully");
                        // Only clears reminders when a coSpace guid is set.
                        removeAttrInfosInSpace(note);
                        insertDataToCoSpaceNoteTable(note.getGuid());
                        // The sync request uses null options here, unlike the BY_APP_IMP options
                        // used after a manual copy.
                        SyncService.requestSync(Evernote.getAppContext(), null, "DuplicateNoteAsyncTask::doInBackground");
                        copyNoteSucceeded = true;
                    } else {
                        LOG.warn("doInBackground - calling copyNote() returned a null Note object");
                    }
                } catch (Exception copyNoteException) {
                    LOG.logError("doInBackground - exception thrown during copyNote API call attempt: ", copyNoteException);
                } finally {
                    // Runs whether copyNote succeeded, returned null or threw, so the connection
                    // is released and the cache closed in every case.
                    if (sync != null) {
                        sync.release();
                    }
                    noteListCache.close();
                }
            } else {
                // The dirty branch must close the cache too, since it was opened before the dirty
                // check.
                noteListCache.close();
            }
        }

        // Fall back to a manual copy of the note
        if (!copyNoteSucceeded || note == null) {

            // Reached when the API was not allowed, not attempted because the note was dirty,
            // threw, or returned null.
            LOG.debug("doInBackground - duplicating note via manual duplication of note");

            // Maps resource guid to ink signature; filled from the source resources, then re-keyed
            // to the new guids before the rows are updated.
            Map<String, String> resourceInkSignatures = new HashMap<>();
            Cursor notesCursor = null;
            // The guid is generated up front because it names the destination directory before any
            // row for the copy exists.
            String copiedNoteGuid = Evernote.generateUuid();
            try {

                // Resources are fetched before the note directory is copied below.
                account.getCookieHelper().ensureResourcesDownloaded(noteGuid, this.linkedNotebookGuid, this.inLinkedNotebook);
                // Locks the source guid while it is read and its files copied; the finally block
                // unlocks it even after an exception.
                DraftManager.getInstance().lock(noteGuid);

                if (!inLinkedNotebook) {
                    // Personal notes are found by guid alone, linked notes by both linked notebook
                    // guid and note guid; only the first row is used.
                    notesCursor = account.getNoteProvider().query(ProviderUris.Notes.notesUri, null,
                            "guid = ?", new String[]{noteGuid}, null);
                    if (notesCursor != null && notesCursor.moveToFirst()) {
                        note = SyncService.noteFromCursor(account, notesCursor, true);
                    }
                } else {
                    notesCursor = account.getNoteProvider().query(ProviderUris.LinkedNotes.linkedNotesUri, null,
                            "linked_notebook_guid=? AND guid=?", new String[]{linkedNotebookGuid, noteGuid}, null);
                    if (notesCursor != null && notesCursor.moveToFirst()) {
                        note = SyncService.noteFromLinkedCursor(account, notesCursor, true);
                    }
                }
                // If no row was found, note stays null. With a co-space guid this call then throws
                // and is caught below. Without one, the task returns here before copying any files
                // and reports failure with copyException unset.
                removeAttrInfosInSpace(note);
                if (note == null) {
                    return null;
                }

                try {
                    // Only notes whose source attribute equals NoteIntentValues.SOURCE_NAME get a
                    // former service level: PRO by default, BASIC when a coSpace guid is set or
                    // the destination is business. Errors here are logged and the copy goes on.
                    if (TextUtils.equals(note.getAttributes().getSource(), NoteIntentValues.SOURCE_NAME)) {
                        final NoteAttributes attributes = note.getAttributes();
                        this.account.getInfo().getServiceLevel().getValue();
                        int targetLevel = ServiceLevel.PRO.getValue();
                        if (!TextUtils.isEmpty(coSpaceGuid)) {
                            targetLevel = ServiceLevel.BASIC.getValue();
                        } else if (this.isBusinessNotebook) {
                            targetLevel = ServiceLevel.BASIC.getValue();
                        }
                        attributes.setFormerServiceLevel(targetLevel);
                    }
                } catch (Exception e) {
                    LOG.debug("Copy note set former service level got an error: " + e);
                }

                String originalGuid = noteGuid;
                // The source path is based on inLinkedNotebook, the destination path on
                // isBusinessNotebook, and the whole directory is copied under the new guid.
                String originalDirPath = this.account.getFileHelper().getNotePath(originalGuid, this.inLinkedNotebook, false);
                File originalDirFile = new File(originalDirPath);
                String newDirPath = this.account.getFileHelper().getNotePath(copiedNoteGuid, isBusinessNotebook, true);
                File newDirFile = new File(newDirPath);
                FileUtils.copyDirectory(originalDirFile, newDirFile);


                Cursor resourcesCursor = null;
                try {
                    // The resource table follows inLinkedNotebook; columns 0 and 1 are guid and
                    // ink_signature, in projection order.
                    if (!inLinkedNotebook) {
                        resourcesCursor = account.getNoteProvider().query(ProviderUris.Resources2.contentUri,
                                new String[]{"guid", "ink_signature"},
                                "note_guid=?", new String[]{noteGuid}, null);
                    } else {
                        resourcesCursor = account.getNoteProvider().query(ProviderUris.LinkedResources.contentUri,
                                new String[]{"guid", "ink_signature"},
                                "note_guid=?", new String[]{noteGuid}, null);
                    }
                    if (resourcesCursor != null && resourcesCursor.moveToFirst()) {
                        do {
                            String oldResourceGuid = resourcesCursor.getString(0);
                            String oldInkSignature = resourcesCursor.getString(1);
                            resourceInkSignatures.put(oldResourceGuid, oldInkSignature);
                        } while (resourcesCursor.moveToNext());
                    }
                } finally {
                    if (resourcesCursor != null) {
                        resourcesCursor.close();
                    }
                }

            } catch (Exception ex) {
                // Any failure while reading or copying files nulls the note, so the write phase
                // below is skipped and the exception goes to the callback.
                this.copyException = ex;
                LOG.logError("exception while copying note", ex);
                note = null;
            } finally {
                // The source cursor is closed and the source lock released whether or not the read
                // succeeded.
                if (notesCursor != null) {
                    notesCursor.close();
                }
                try {
                    DraftManager.getInstance().unlock(noteGuid);
                } catch (Exception e) {
                    LOG.logDebug("exception while unlocking note", e);
                }
            }

            String targetNotebookGuid = notebookGuid;
            SharingRestrictions psr = null;
            // For a business destination, the notebook info supplies the guid set on the note and
            // the sharing restrictions passed to addLinkedNotes; otherwise psr stays null and
            // notebookGuid is used as is.
            if (isBusinessNotebook) {
                NotebookProvider.NotebookInfo noteBookInfo = this.account.getProviderHelper().getNotebookInfo(notebookGuid);
                targetNotebookGuid = noteBookInfo.notebookGuid;
                psr = noteBookInfo.sharingRestrictions;
            }

            if (note != null) {
                removeAttrInfosInSpace(note);
                note.setGuid(copiedNoteGuid);
                // A coSpace copy goes into linkedNotebookGuid. Created and updated share one
                // timestamp, and the update sequence number is reset to 0.
                note.setNotebookGuid(TextUtils.isEmpty(coSpaceGuid) ? targetNotebookGuid : linkedNotebookGuid);
                note.setUpdateSequenceNum(0);
                long nowInMillis = System.currentTimeMillis();
                note.setCreated(nowInMillis);
                note.setUpdated(nowInMillis);

                // Each resource gets a fresh guid and points at the copy, and its ink signature
                // moves to the new key. Example: {A:S, B:""} becomes {A':S}, because B's empty
                // signature is dropped rather than re-keyed.
                for (Resource r : note.getResources()) {
                    r.setNoteGuid(copiedNoteGuid);
                    String oldGuid = r.getGuid();
                    String newGuid = Evernote.generateUuid();
                    String oldInkSignature = resourceInkSignatures.get(oldGuid);
                    resourceInkSignatures.remove(oldGuid);
                    if (!TextUtils.isEmpty(oldInkSignature)) {
                        resourceInkSignatures.put(newGuid, oldInkSignature);
                    }
                    r.setGuid(newGuid);
                }

                // The list holds this same note object, so duplicateNotes.get(0) later is the note
                // edited here.
                ArrayList<Note> duplicateNotes = new ArrayList<Note>();
                duplicateNotes.add(note);

                // A note in the NO_API_COPY class is stored as DEFAULT in its copy.
                if (ContentClasses.fromAttributes(note.getAttributes()) == ContentClasses.NO_API_COPY) {
                    note.getAttributes().setContentClass(ContentClasses.DEFAULT.getContentClass());
                }

                // set once the copied rows are written; a failure before that removes the copy again
                boolean insertSuccessful = false;
                try {
                    // The copy's guid is locked while its rows are written; the finally block
                    // below unlocks it.
                    DraftManager.getInstance().lock(copiedNoteGuid);

                    // A personal destination uses the notes and resources tables, and its rows are
                    // first inserted here. A business one uses the linked tables, and its rows are
                    // first inserted through addLinkedNotes.
                    if (!this.isBusinessNotebook) {
                        String[] addressCols = NoteDbHelper.ADDRESS_COLUMNS;
                        // The row is written as active, with usn 0 and dirty and cached both 1, so
                        // it is treated as an unsent local change.
                        ContentValues noteRow = new ContentValues();
                        noteRow.put("guid", copiedNoteGuid);
                        noteRow.put("notebook_guid", note.getNotebookGuid());
                        noteRow.put("title", note.getTitle());
                        noteRow.put("content_length", note.getContentLength());
                        noteRow.put("content_hash", note.getContentHash());
                        noteRow.put("created", note.getCreated());
                        noteRow.put("updated", note.getUpdated());
                        noteRow.put("is_active", 1);
                        noteRow.put("usn", 0);
                        noteRow.put("dirty", 1);
                        noteRow.put("cached", 1);
                        account.getTimer().insert(ProviderUris.Notes.notesUri, noteRow);
                        // One row per resource, with hash and length taken from its data.
                        for (Resource r : note.getResources()) {
                            ContentValues resourceRow = new ContentValues();
                            resourceRow.put("guid", r.getGuid());
                            resourceRow.put("note_guid", copiedNoteGuid);
                            resourceRow.put("mime", r.getMime());
                            resourceRow.put("hash", r.getData().getBodyHash());
                            resourceRow.put("length", r.getData().getSize());
                            resourceRow.put("usn", 0);
                            resourceRow.put("dirty", 1);
                            resourceRow.put("cached", 1);
                            resourceRow.put("has_recognition", 0);
                            resourceRow.put("reco_cached", 0);
                            account.getTimer().insert(ProviderUris.Resources2.contentUri, resourceRow);
                        }
                        // Ink signatures are set only after the resource rows exist, matched by
                        // the new guid; clear() keeps one signature from leaking into the next
                        // update.
                        ContentValues updateRes = new ContentValues();
                        Set<String> resourceGuids = resourceInkSignatures.keySet();
                        for (String resourceGuid : resourceGuids) {
                            updateRes.clear();
                            String inkSignature = resourceInkSignatures.get(resourceGuid);
                            updateRes.put("ink_signature", inkSignature);
                            account.getTimer().update(ProviderUris.Resources2.contentUri, updateRes, "guid=?", new String[]{resourceGuid});
                        }

                        // dirty and cached are set again on the copied note and all of its
                        // resources after the inserts.
                        ContentValues values = new ContentValues();
                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.getTimer().update(ProviderUris.Notes.notesUri, values, "notes.guid=?", new String[]{copiedNoteGuid});

                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.getTimer().update(ProviderUris.Resources2.contentUri, values, "resources.note_guid = ?", new String[]{copiedNoteGuid});
                    } else {
                        // The linked path inserts through addLinkedNotes with notebookGuid and the
                        // sharing restrictions, then applies the same ink signature and dirty
                        // updates to the linked tables.
                        NoteDbHelper.addLinkedNotes(account, duplicateNotes, notebookGuid, null, psr, true);
                        ContentValues updateRes = new ContentValues();
                        Set<String> resourceGuids = resourceInkSignatures.keySet();
                        for (String resourceGuid : resourceGuids) {
                            updateRes.clear();
                            String inkSignature = resourceInkSignatures.get(resourceGuid);
                            updateRes.put("ink_signature", inkSignature);
                            account.getTimer().update(ProviderUris.LinkedResources.contentUri, updateRes, "guid=?", new String[]{resourceGuid});
                        }

                        ContentValues values = new ContentValues();
                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.getTimer().update(ProviderUris.LinkedNotes.linkedNotesUri, values, "linked_notes.guid=?", new String[]{copiedNoteGuid});

                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.getTimer().update(ProviderUris.LinkedResources.contentUri, values, "linked_resources.note_guid = ?", new String[]{copiedNoteGuid});
                    }
                    insertDataToCoSpaceNoteTable(note.getGuid());
                    // The old tag list is empty, and the new one holds the note's tags unless a
                    // coSpace guid is set or the note has none; a notebook guid is passed only for
                    // a business destination.
                    account.getWorkspaceProvider().updateNoteTags(context, copiedNoteGuid, new ArrayList<String>(),
                            TextUtils.isEmpty(coSpaceGuid) && note.getTagNames() != null
                                    ? new ArrayList<String>(note.getTagNames()) : new ArrayList<String>(),
                            isBusinessNotebook ? notebookGuid : null);

                    // copy thumbnail
                    final Bitmap bitmap = ProviderCacheUtils.getThumbnail(noteGuid, account);
                    // The thumbnail is copied only when the source has one.
                    if (bitmap != null) {
                        ProviderCacheUtils.putThumbnailBitmap(copiedNoteGuid, bitmap, account);
                    }

                    Cursor cursor = null;
                    // duplicate preview snippet
                    try {
                        // Only the first snippet row of the source is read. The copy's snippet is
                        // written with update, not insert, so it reaches only a row that already
                        // exists for the copied guid.
                        cursor = account.getNoteProvider().query(ProviderUris.Snippets.snippetsUri,
                                new String[]{"snippet"},
                                "snippets_table.note_guid = ?", new String[]{noteGuid}, null);
                        String snippet = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            snippet = cursor.getString(0);
                        }
                        if (!TextUtils.isEmpty(snippet)) {
                            ContentValues dupSnippet = new ContentValues();
                            dupSnippet.put("snippet", snippet);
                            account.getTimer().update(ProviderUris.Snippets.snippetsUri, dupSnippet,
                                    "snippets_table.note_guid=?",
                                    new String[]{copiedNoteGuid});
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // This flag is set after the rows, tags, thumbnail and snippet are written, so
                    // a failure in any of them removes the partly written copy below.
                    insertSuccessful = true;
                } catch (Exception ex) {
                    // A failure in the write phase nulls the note and records the exception;
                    // insertSuccessful stays false, which triggers the cleanup below.
                    note = null;
                    this.copyException = ex;
                    LOG.logDebug("exception while copying note", ex);
                } finally {
                    try {
                        DraftManager.getInstance().unlock(copiedNoteGuid);
                    } catch (Exception e) {
                        LOG.debug("could not unlock editing...");
                    }
                }

                // The partial copy is deleted from the linked or personal notes table, matching
                // where it was written, and errors in that deletion are only logged.
                if (!insertSuccessful) {
                    try {
                        account.getUiHelper().deleteNote(copiedNoteGuid, (isBusinessNotebook) ?
                                ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri);
                    } catch (Exception ex) {
                        LOG.logDebug("unable to cleanup failed note copy", ex);
                    }
                    note = null;
                } else if (note != null) {
                    Note copied_note = duplicateNotes.get(0);
                    ContentClasses contentClasses = ContentClasses.fromAttributes(copied_note.getAttributes());
                    ContentClassHandler contentClassHandler = contentClasses.getHandler();
                    if (contentClassHandler != null) {
                        DraftMeta draftNoteEditor = new DraftMeta();
                        draftNoteEditor.setNoteGuid(copied_note.getGuid());
                        draftNoteEditor.setAccount(account);
                        DraftMeta configuredEditor = draftNoteEditor.setContentClass(contentClasses)
                                .setUpdated(copied_note.getUpdated());
                        removeAttrInfosInSpace(copied_note);

                        if (copied_note.getAttributes() != null && copied_note.getAttributes().isSetApplicationData()) {
                            configuredEditor.setApplicationData(copied_note.getAttributes().getApplicationData().getFullMap());
                        }
                        contentClassHandler.process(configuredEditor, 1);
                    } else {
                        // send event that the note has been duplicated
                        NoteAttributes noteAttributes = copied_note.getAttributes();
                        // With a coSpace guid set, the isSet flags were cleared earlier, so
                        // hasReminder is false.
                        boolean hasReminder =
                                noteAttributes.isSetReminderDoneTime() || noteAttributes.isSetReminderOrder() || noteAttributes.isSetReminderTime();
                        SpaceLinkBuilder linkBuilder = new SpaceLinkBuilder();
                        linkBuilder.setNoteGuid(copiedNoteGuid);
                        linkBuilder.setEventType(1);
                        linkBuilder.setHasReminder(hasReminder);
                        linkBuilder.setAccount(account);
                        EvernoteBroadcasts.sendEvernoteBroadcast(context, linkBuilder.build());
                    }
                    SyncService.requestSync(Evernote.getAppContext(),
                            new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), "duplicate note," + this.getClass().getName());
                }
            }
        }

        // The return value and the flag both come from note, so a null result always means
        // failure.
        this.copySucceeded = (note != null);
        return note;
    }

    /**
     * Runs on the UI thread before the background work. The fragment's mActivity is the context
     * when a fragment was given, otherwise the stored activity; the dismiss listener only logs.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Create and show progress dialog
        Context context;
        BetterFragment hostFragment = this.fragment;
        if (hostFragment != null) {
            context = hostFragment.mActivity;
        } else {
            context = this.activity;
        }

        progressDialog = createProgressDialog(context);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LOG.logDebug("onPreExecute/onDismiss - called", null);
            }
        });
        progressDialog.show();
    }

    /**
     * Delegates to the public doBackgroundWork, which can also be called directly without the
     * dialog.
     */
    @Override
    protected Note doInBackground(Void... args) {
        return this.doBackgroundWork(args);
    }

    /**
     * Only logs before handing off to the base implementation.
     */
    @Override
    protected void onCancelled(Note result) {

        LOG.logDebug("onCancelled - called", null);
        super.onCancelled();
    }

    /**
     * Does nothing when a fragment was given but is no longer attached. Otherwise it dismisses the
     * dialog and calls back: on success with {newGuid, notebookGuid} for a business destination or
     * {newGuid} otherwise, and on failure with copyException, which may be null, and a null array.
     */
    @Override
    protected void onPostExecute(Note result) {

        super.onPostExecute(result);

        if (this.fragment != null && !this.fragment.isAttachedToActivity())
            return;

        // dismiss the progress
        progressDialog.dismiss();

        if (callback != null) {
            if (result != null) {
                if (isBusinessNotebook) {
                    callback.onResult(null, new String[]{result.getGuid(), notebookGuid});
                } else {
                    callback.onResult(null, new String[]{result.getGuid()});
                }
            } else {
                callback.onResult(copyException, null);
            }
        }
    }

}
