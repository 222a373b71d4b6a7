/*
 * Manages locally cached note data for an account. It clears cached note files and database flags,
 * removes local data for linked notebooks being revoked or left, and stores, moves and deletes
 * note thumbnails in a per-user thumbnail store. Most clearing goes through clearMatchingNotes,
 * which queries note guids, locks each note in DraftManager, skips dirty notes and applies a
 * numbered mode, with createFileFilter choosing the file filter for that mode. Thumbnail access
 * goes through openThumbnailDb, which on failure trashes and reopens the store once and records
 * this in shared preferences. File deletion runs either on the calling thread or on a new thread
 * started by deleteFilesAsync.
 */
package com.evernote.provider;

import types.RecipientSettings;
import app.note.ServiceLevel;
import app.note.UserResult;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.context.EvernoteBroadcasts;
import app.log.AppLogger;
import app.notestore.client.NoteStoreClient;
import storage.ThumbnailStore;
import app.text.StringUtil2;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NotebookRecord;
import com.evernote.client.RevokeHelper;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MemoryUtils;

import drafts.DraftManager;
import app.call.ApiCall;
import revoke.RevokeResult;
import cache.ThumbnailCache;
import types.ShareLevel;
import thumbstore.DataStore;
import thumbstore.ThumbnailDataStore;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import converter.CursorConverter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static helpers. The one piece of mutable static state is the flag that limits how
 * often the corrupt-thumbnail report is sent.
 */
public class ProviderCacheUtils {
    public static final int FILTER_NONE = 0;
    protected static final AppLogger log;
    /**
     * Where clause shared by the linked-note clearing passes. It matches cached, non-dirty notes
     * except those in notebooks whose remote_notebooks row has sync_mode equal to ShareLevel.ALL's
     * value. The clause is built once when the class loads, so that value is fixed from then on.
     */
    private static final String UNSYNCED_NOTEBOOK_WHERE = new StringBuilder("cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT notebook_guid FROM remote_notebooks WHERE sync_mode=").append(ShareLevel.ALL.getValue()).append(")").toString();
    /**
     * Set after the corrupt-store error has been reported once and cleared again when
     * openThumbnailDb trashes and recreates the store. This way, repeated failed opens on a store
     * that was already trashed send only one report.
     */
    private static boolean thumbnailCorruptLogged;

    static {
        // The logger is tagged with the simple class name and set up before any static method can
        // run.
        String simpleName = ProviderCacheUtils.class.getSimpleName();
        log = new AppLogger(simpleName, null);
    }

    /**
     * Private so the class is only used through its static methods.
     */
    private ProviderCacheUtils() {
    }

    /**
     * Builds an SQL IN suffix that is appended straight after a column name. Each value goes
     * through String.valueOf and is then quoted and escaped by sqlEscapeString. For example,
     * ["a","b'c"] gives " IN ('a','b''c')". An empty list gives " IN ()". A null element becomes
     * the quoted text 'null'.
     */
    private static String buildInClause(List<?> values) {
        StringBuilder builder = new StringBuilder(" IN (");
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                builder.append(',');
            }
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
            first = false;
        }
        return builder.append(')').toString();
    }

    /**
     * Returns false when the data is null, when no store can be opened, or when the write fails
     * with a ThumbnailStoreError or any other non-memory error. An OutOfMemoryError is reported
     * and then rethrown as a RuntimeException, so the caller sees memory exhaustion instead of a
     * quiet false.
     */
    public static boolean putThumbnailData(String noteGuid, byte[] thumbnailData, Account account) throws Exception {
        if (thumbnailData == null) {
            return false;
        }
        System.currentTimeMillis();
        ThumbnailDataStore thumbnailDb = getThumbnailDb(account);
        if (thumbnailDb == null) {
            log.logError("Cannot put thumbnail, db is null", null);
            return false;
        }
        try {
            // The note guid's bytes in the platform default charset are the store key. Every other
            // thumbnail method builds its key the same way, so reads and deletes find entries
            // written here.
            thumbnailDb.put(noteGuid.getBytes(), thumbnailData);
        } catch (Throwable th) {
            log.logError("Unable to put bitmap into thumbnail data store", th);
            // Store-level errors return without going to ErrorReporter. Other throwables are
            // reported, and a failure inside the reporter is ignored so that it cannot hide the
            // original outcome.
            if (th instanceof DataStore.ThumbnailStoreError) {
                return false;
            }
            boolean outOfMemory = th instanceof OutOfMemoryError;
            try {
                ErrorReporter.report(th);
            } catch (Exception unused) {
            }
            if (outOfMemory) {
                throw new RuntimeException("out of memory error");
            }
            return false;
        }
        // Evicts the in-memory copy only after a successful write, so the next thumbnail read goes
        // to the store and gets the new data.
        ThumbnailCache.getInstance().remove(noteGuid);
        return true;
    }

    /**
     * Counts rows in the linked notebooks table that share the notebook_guid of the
     * remote_notebooks row whose guid is the argument, leaving out the row with that same guid. A
     * failed query is logged and treated as "no other rows", and the cursor is always closed.
     */
    private static boolean hasOtherNotesInNotebook(Account account, String str) {
        Cursor cursor = null;
        try {
            cursor = account.getNoteProvider().query(ProviderUris.LinkedNotebooks.linkedNotebooksUri, new String[]{"guid"}, "notebook_guid=(SELECT notebook_guid FROM remote_notebooks WHERE guid=?) AND guid!=?", new String[]{str, str}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            log.logError("Cannot complete query", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Null or empty lists do nothing. Directories are removed recursively and plain files singly,
     * and paths that no longer exist are skipped. A throwable on one entry is logged and the loop
     * moves on to the next entry.
     */
    public static void deleteFiles(List<File> list) {
        if (list != null) {
            if (!list.isEmpty()) {
                for (File file : list) {
                    if (file != null) {
                        try {
                            if (file.exists()) {
                                if (file.isDirectory()) {
                                    FileUtils.deleteDirectory(file);
                                } else {
                                    file.delete();
                                }
                            }
                        } catch (Throwable th) {
                            log.logError("", th);
                        }
                    }
                }
            }
        }
    }

    /**
     * listFiles returns null when the path is missing or is not a directory, and in that case
     * nothing is deleted. The result of each delete is ignored and the method always returns true,
     * so callers cannot tell whether anything was removed.
     */
    private static boolean deleteMatchingFiles(File directory, FileFilter fileFilter) {
        File[] matchingFiles = directory.listFiles(fileFilter);
        if (matchingFiles != null) {
            for (File matchingFile : matchingFiles) {
                matchingFile.delete();
            }
        }
        return true;
    }

    /**
     * The list must not be null, because isEmpty is called on it directly. The new thread works on
     * the same list object, so the caller should not change it after this call.
     */
    public static void deleteFilesAsync(final List<File> list) {
        if (!list.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ProviderCacheUtils.deleteFiles(list);
                }
            }).start();
        }
    }

    /**
     * Removes local data for linked notebooks and, when unlink is set, leaves them on the server.
     * Unsynced notes are moved out first, then dependent rows, shortcuts, note files and note rows
     * are deleted, and the notebooks are marked REVOKED. Returns the guids that were processed.
     */
    public static List<String> revokeLinkedNotebooks(@NonNull Account account, EvernoteSession evernoteSession, Context context, List<String> linkedNotebookGuids, boolean unlink) throws FileNotFoundException {
        // Stays empty unless computeRevokes succeeds. The unlink loop below uses it to choose the
        // "not in my list" path.
        List<String> notInMyListGuids = Collections.emptyList();
        // Only business accounts scan the input. The scan stops at the first guid equal to the
        // default business notebook guid.
        if (account.getInfo().getServiceLevel() == ServiceLevel.BUSINESS) {
            String businessNotebookGuid = account.getInfo().getDefaultBusinessNb();
            Iterator<String> it = linkedNotebookGuids.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (it.next().equals(businessNotebookGuid)) {
                    account.getInfo().setDefaultNotebookGuid(account.getInfo().getDefaultNotebookGuid());
                    break;
                }
            }
        }
        // If computing revokes fails, the whole input list is revoked and notInMyListGuids stays
        // empty, so no notebook takes the not-in-my-list path below.
        List<String> computeRevokes = linkedNotebookGuids;
        try {
            RevokeResult revokeResult = RevokeHelper.computeRevokes(account, linkedNotebookGuids);
            computeRevokes = revokeResult.getGuids();
            notInMyListGuids = revokeResult.getNotInMyListGuids();
        } catch (Exception e) {
            log.logError("Failed to manage revokes ", e);
            ErrorReporter.report(e);
        }
        if (computeRevokes.isEmpty()) {
            return computeRevokes;
        }
        // Before any data is deleted, notes in each revoked notebook that never reached the server
        // (usn=0) or are marked was_moved are moved to a default notebook, so local-only content
        // survives the delete. A failure here is logged per notebook and the next notebook is
        // still processed.
        for (String linkedNotebookGuid : computeRevokes) {
            try {
                String sharedNotebookId = account.getProviderHelper().getNotebookGuid(linkedNotebookGuid);
                account.getProviderHelper().getSession(sharedNotebookId, null, false).getSharedNotebook();
                List unsyncedNoteGuids = ProviderQuery.table("linked_notes").select("guid").where("linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(linkedNotebookGuid) + " AND (usn=0 OR was_moved=1)").execute(account, CursorConverter.STRING).toResults().getList();
                if (!unsyncedNoteGuids.isEmpty()) {
                    boolean isBusinessNotebook = account.getProviderHelper().isBusinessNotebook(sharedNotebookId);
                    // Notes from a business notebook go to the default business notebook, and all
                    // others go to the default personal notebook. For example, if
                    // isBusinessNotebook is true, the target is getDefaultBusinessNb() and the
                    // target is treated as local without asking the provider.
                    String targetNotebookGuid = isBusinessNotebook ? account.getInfo().getDefaultBusinessNb() : account.getInfo().getDefaultNotebookGuid();
                    boolean isNotebookLocal = isBusinessNotebook || account.getProviderHelper().isNotebookLocal(targetNotebookGuid);
                    MoveNotesAsyncTask.moveNote(account, account, unsyncedNoteGuids, true, targetNotebookGuid, account.getProviderHelper().getNotebookName(targetNotebookGuid, isBusinessNotebook), isNotebookLocal, targetNotebookGuid);
                }
            } catch (Exception e2) {
                log.logError("Couldn't move unsynced notes in " + linkedNotebookGuid, e2);
            }
        }
        // The same IN suffix filters every delete below. Notes are deleted last, because the
        // cursor loop further down still needs the note rows to find their files.
        String inClause = buildInClause(computeRevokes);
        log.logDebug("revokeLinkedNotebook()::" + inClause + "::unlink=" + unlink, null);
        account.getTimer().delete(ProviderUris.LinkedResources.contentUri, "linked_notebook_guid" + inClause, null);
        account.getTimer().delete(ProviderUris.LinkedResourceAppData.contentUri, "linked_notebook_guid" + inClause, null);
        account.getTimer().delete(ProviderUris.LinkedTags.contentUri, "linked_notebook_guid" + inClause, null);
        account.getTimer().delete(ProviderUris.LinkedNoteTags.contentUri, "linked_notebook_guid" + inClause, null);
        account.getTimer().delete(ProviderUris.Snippets.snippetsForNotebookUri, "linked_notebook_guid" + inClause, null);
        account.getTimer().delete(ProviderUris.LinkedNoteAttrData.contentUri, "linked_notebook_guid" + inClause, null);
        // Deletes shortcuts both by their linked_notebook_guid and by notebook-type shortcuts
        // whose identifier is a revoked guid. Only when the two counts add up to more than zero is
        // the shortcut timestamp updated, storage marked dirty and an update broadcast sent.
        if (account.getTimer().delete(ProviderUris.Shortcuts.shortcutsUri, "linked_notebook_guid" + inClause, null) + account.getTimer().delete(ProviderUris.Shortcuts.shortcutsUri, app.text.TextJoinHelper.concatFive("identifier", inClause, " AND ", "shortcut_type", "=?"), new String[]{ShortcutType.NOTEBOOK.getValue()}) > 0) {
            account.getInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
            account.getStorage().setDirty(true);
            EvernoteBroadcasts.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
        }
        Cursor cursor = null;
        try {
            cursor = account.getNoteProvider().query(ProviderUris.LinkedNotes.allLinkedNotesUri, new String[]{"guid"}, "linked_notebook_guid" + inClause, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String noteGuid = cursor.getString(0);
                    try {
                        // Each note is locked in DraftManager while its files are removed. The
                        // note is unlocked both on the normal path and before a throwable is
                        // rethrown, and IOExceptions from unlock are ignored so they cannot hide
                        // the real outcome.
                        DraftManager.getInstance().lock(noteGuid);
                        // Files and the thumbnail are removed only when hasOtherNotesInNotebook
                        // finds no other matching row for this guid.
                        if (!hasOtherNotesInNotebook(account, noteGuid)) {
                            try {
                                File file = new File(account.getFileHelper().getNotePath(noteGuid, false, false));
                                // After the note directory is deleted, its parent directory is
                                // also removed once list() shows it is empty. This stops empty
                                // per-note parent folders from building up.
                                if (file.exists() && file.isDirectory()) {
                                    FileUtils.deleteDirectory(file);
                                    File parentFile = file.getParentFile();
                                    if (parentFile != null) {
                                        String[] siblingNames = parentFile.list();
                                        if (siblingNames != null && siblingNames.length <= 0) {
                                            parentFile.delete();
                                        }
                                    }
                                }
                                deleteThumbnail(cursor.getString(0), true, account);
                            } catch (Exception e3) {
                                log.logError("revokeLinkedNotebook()::", e3);
                            }
                        }
                    } catch (Throwable th) {
                        try {
                            DraftManager.getInstance().unlock(noteGuid);
                        } catch (IOException unused2) {
                        }
                        throw th;
                    }
                    try {
                        DraftManager.getInstance().unlock(noteGuid);
                    } catch (IOException unused) {
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Note rows are removed only after the cursor over them has been closed.
        account.getTimer().delete(ProviderUris.LinkedNotes.allLinkedNotesUri, "linked_notebook_guid" + inClause, null);
        // The unlink loop goes over the caller's original list, not over the computed revokes. A
        // notebook with no remaining entries (count 0) only loses its local row. A notebook marked
        // "not in my list" gets that setting sent to the server and then loses its row. Any other
        // notebook is unlinked on the server, through the business session when the record's
        // business id belongs to the user.
        if (unlink) {
            for (String linkedNotebookGuid : linkedNotebookGuids) {
                try {
                    if (account.getProviderHelper().getNotebookCount(linkedNotebookGuid, true) == 0) {
                        account.getTimer().delete(ProviderUris.LinkedNotebooks.linkedNotebooksUri, "guid=?", new String[]{linkedNotebookGuid});
                    } else if (notInMyListGuids.contains(linkedNotebookGuid)) {
                        setLinkedNotebookNotInMyList(account, evernoteSession, linkedNotebookGuid);
                        account.getTimer().delete(ProviderUris.LinkedNotebooks.linkedNotebooksUri, "guid=?", new String[]{linkedNotebookGuid});
                    } else {
                        NotebookRecord notebookRecord = account.getProviderHelper().getNotebookRecord(linkedNotebookGuid);
                        if (notebookRecord == null || !account.getInfo().isUserBusinessId(notebookRecord.linkedNotebook.getBusinessId())) {
                            evernoteSession.unlinkLinkedNotebook(linkedNotebookGuid);
                        } else {
                            evernoteSession.getBusinessSession(context).unlinkLinkedNotebook(notebookRecord.linkedNotebook);
                        }
                    }
                } catch (IdentifierException e4) {
                    log.logError("revokeLinkedNotebook()::error", e4);
                    // An IdentifierException about LinkedNotebook.guid only removes the local row,
                    // and the loop continues. Any other identifier or failure returns at once.
                    // That skips the REVOKED update and the broadcast for every notebook,
                    // including those already handled.
                    if (!"LinkedNotebook.guid".equals(e4.getIdentifier())) {
                        return computeRevokes;
                    }
                    account.getTimer().delete(ProviderUris.LinkedNotebooks.linkedNotebooksUri, "guid=?", new String[]{linkedNotebookGuid});
                } catch (Exception e5) {
                    log.logError("revokeLinkedNotebook()::error", e5);
                    return computeRevokes;
                }
            }
        }
        // Remaining rows for the revoked guids are kept but marked with the REVOKED sync mode.
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_mode", Integer.valueOf(ShareLevel.REVOKED.getValue()));
        account.getTimer().update(ProviderUris.LinkedNotebooks.linkedNotebooksUri, contentValues, StringUtil2.buildEqualsClause("guid", inClause), null);
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
        intent.putExtra("is_linked_flag", true);
        // The broadcast extra needs an ArrayList, so other List types are copied first.
        if (computeRevokes instanceof ArrayList) {
            intent.putStringArrayListExtra("notebook_guids", (ArrayList) computeRevokes);
        } else {
            intent.putStringArrayListExtra("notebook_guids", new ArrayList<>(computeRevokes));
        }
        EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
        return computeRevokes;
    }

    /**
     * Does nothing without a shared notebook id. TException is rethrown so the caller's
     * unlink loop stops. Other failures are only logged.
     */
    private static void setLinkedNotebookNotInMyList(@NonNull Account account, EvernoteSession evernoteSession, String linkedNotebookGuid) throws TException {
        // The notebook guid stored for the linked notebook is the id sent to
        // setNotebookRecipientSettings.
        final String sharedNotebookId = account.getProviderHelper().getNotebookGuid(linkedNotebookGuid);
        if (sharedNotebookId != null) {
            try {
                final RecipientSettings recipientSettings = new RecipientSettings();
                recipientSettings.setInMyList(false);
                // The call runs through the linked notebook's session, and callNoteStore passes
                // the note store client and the token given here into invoke. Only the in-my-list
                // flag is set on the RecipientSettings that is sent.
                evernoteSession.getLinkedNotebookSession(linkedNotebookGuid).callNoteStore(new ApiCall() {
                    @Override
                    public Object invoke(Object noteStore, Object authToken) throws Exception {
                        return ((NoteStoreClient) noteStore).setNotebookRecipientSettings((String) authToken, sharedNotebookId, recipientSettings);
                    }
                }, evernoteSession.getAuthenticationToken());
            } catch (TException e) {
                log.logError("Network error, throwing ", null);
                throw e;
            } catch (Throwable th) {
                log.logError("Failed to set in my list false", th);
            }
        }
    }

    public static void cleanOldTempFiles(Account account) {
        try {
            // The cleanup is skipped entirely while DraftManager reports critical data, because
            // unsaved draft content may live in the temp directories.
            if (DraftManager.getInstance().hasCriticalData()) {
                log.logDebug("don't wipe temp directory if there could be critical data", null);
                return;
            }
            // The account temp directory loses entries older than 86,400,000 ms (24 × 60 × 60 ×
            // 1000, one day). The shared temp root loses entries older than 604,800,000 ms (seven
            // days). A null account skips only the first step. Any failure ends the whole cleanup
            // after it is logged.
            if (account != null) {
                File accountTempDir = new File(Global.file().getTypeDirPath(0, false));
                if (accountTempDir.exists()) {
                    FileUtils.deleteOlderThan(accountTempDir, 86400000L, false);
                }
            }
            File tempRootDir = new File(Global.file().getTypeDir(0));
            if (tempRootDir.exists()) {
                FileUtils.deleteOlderThan(tempRootDir, 604800000L, false);
            }
        } catch (Exception e) {
            log.logError("cleanOldTempFiles failed: ", e);
        }
    }

    /**
     * When synchronous, deletes on the calling thread, otherwise in a new thread. A trash directory
     * that cannot be listed is logged and skipped.
     */
    public static void cleanTrashes(boolean synchronous) {
        // Collects the children of the account and cache directories, not the directories
        // themselves, so both folders remain after deletion.
        ArrayList trashFiles = new ArrayList();
        try {
            File accountDir = new File(Global.file().getAccountDir(false));
            if (accountDir.exists()) {
                trashFiles.addAll(Arrays.asList(accountDir.listFiles()));
            }
        } catch (Exception e) {
            log.logError("cleanTrashes()::", e);
        }
        try {
            File cacheDir = new File(Global.file().getCacheDir(false));
            if (cacheDir.exists()) {
                trashFiles.addAll(Arrays.asList(cacheDir.listFiles()));
            }
        } catch (Exception e2) {
            log.logError("cleanTrashes()::", e2);
        }
        if (synchronous) {
            deleteFiles(trashFiles);
        } else {
            deleteFilesAsync(trashFiles);
        }
    }

    /**
     * Runs the mode 5 pass over cached personal notes and then over cached linked notes. Any
     * exception, including one from the first pass, is ignored and also skips the second pass.
     */
    public static void clearAllHtml(Account account) {
        try {
            clearMatchingNotes(ProviderUris.Notes.notesUri, "cached=1", false, 5, null, account, null, "ProviderUtils.clearAllHtml");
            clearMatchingNotes(ProviderUris.LinkedNotes.linkedNotesUri, "cached=1", true, 5, null, account, null, "ProviderUtils.clearAllHtml");
        } catch (Exception unused) {
        }
    }

    /**
     * cutoffMillis is an epoch-millisecond cutoff. Non-dirty cached notes viewed before it, outside
     * offline notebooks, are cleared in mode 2. Only when at least one note matched are never-viewed notes
     * (last_viewed=0) cleared too.
     */
    public static boolean clearCacheOlderThan(long cutoffMillis, Account account, ContentValues contentValues, FileUtils.ProgressCallback progressCallback) throws FileUtils.FileOperationException {
        // Example: with cutoffMillis 1000 the personal clause ends "last_viewed>0 AND
        // last_viewed<1000". Notes in offline notebooks are never chosen.
        String personalWhere = app.text.TextJoinHelper.concatLong("cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed>0 AND last_viewed<", cutoffMillis);
        Uri uri = ProviderUris.Notes.notesUri;
        boolean clearedPersonal = clearMatchingNotes(uri, personalWhere, false, 2, contentValues, account, null, "ProviderUtils.clearCache");
        StringBuilder linkedWhere = new StringBuilder();
        // The linked clause uses the shared cached/non-dirty clause instead of the
        // offline-notebook check, then adds the same viewed-before-cutoff conditions.
        app.text.SqlTextHelper.appendFour(linkedWhere, UNSYNCED_NOTEBOOK_WHERE, " AND ", "last_viewed", ">0 AND ");
        linkedWhere.append("last_viewed");
        linkedWhere.append("<");
        linkedWhere.append(cutoffMillis);
        // The linked pass always runs, whatever the personal pass returned. The result is true if
        // either pass found at least one matching row.
        boolean clearedAny = clearMatchingNotes(ProviderUris.LinkedNotes.linkedNotesUri, linkedWhere.toString(), true, 2, contentValues, account, null, "ProviderUtils.clearCache") | clearedPersonal;
        if (clearedAny) {
            // Never-viewed notes are cleared only after some viewed note qualified. With no
            // matches at all, notes that were never opened keep their cache.
            clearMatchingNotes(uri, "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1) AND last_viewed=0", false, 2, contentValues, account, null, "ProviderUtils.clearCache");
            clearMatchingNotes(ProviderUris.LinkedNotes.linkedNotesUri, StringUtil2.concat(UNSYNCED_NOTEBOOK_WHERE, " AND ", "last_viewed", "=0"), true, 2, contentValues, account, null, "ProviderUtils.clearCache");
        }
        return clearedAny;
    }

    /**
     * Clears the account's local cache in phases, with a progress checkpoint between them. It
     * deletes the account and cache directories, uncaches resources on all notes, removes HTML,
     * drops uncached notes' HTML files, fully clears inactive notes, then handles thumbnails and
     * the search index. A broadcast with free and total memory is sent before and after.
     */
    public static void clearCache(Context context, final Account account, boolean removeThumbnails, FileUtils.ProgressCallback progressCallback) throws FileUtils.FileOperationException {
        Intent intent = new Intent("com.obnevio.action.LOG_IN");
        intent.putExtra("free_mem", MemoryUtils.getFreeMemory());
        intent.putExtra("total_mem", MemoryUtils.getTotalMemory());
        EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
        try {
            FileUtils.deleteDirectory(new File(Global.file().getAccountDir(false)));
        } catch (Exception e) {
            log.logError("clearCache::", e);
        }
        FileUtils.ProgressCallback.checkpoint(progressCallback, "ProviderUtils.clearCache");
        try {
            FileUtils.deleteDirectory(new File(Global.file().getCacheDir(false)));
        } catch (Exception e2) {
            log.logError("clearCache::", e2);
        }
        FileUtils.ProgressCallback.checkpoint(progressCallback, "ProviderUtils.clearCache");
        ContentValues contentValues = new ContentValues();
        Uri allNotesUri = Uri.withAppendedPath(ProviderUris.authorityUri, "allnotes");
        // Mode 3 marks resources uncached but keeps the note rows and notes in offline notebooks.
        // The linked pass uses the shared linked clause.
        clearMatchingNotes(allNotesUri, "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT guid FROM notebooks WHERE offline=1)", false, 3, contentValues, account, progressCallback, "ProviderUtils.clearCache");
        Uri allLinkedNotesUri = Uri.withAppendedPath(ProviderUris.authorityUri, "alllinkednotes");
        clearMatchingNotes(allLinkedNotesUri, UNSYNCED_NOTEBOOK_WHERE, true, 3, contentValues, account, progressCallback, "ProviderUtils.clearCache");
        clearAllHtml(account);
        FileUtils.ProgressCallback.checkpoint(progressCallback, "ProviderUtils.clearCache");
        Uri notesUri = ProviderUris.Notes.notesUri;
        // Mode 6 here targets non-dirty notes that are already uncached and deletes their leftover
        // HTML files.
        clearMatchingNotes(notesUri, "cached=0 AND dirty=0", false, 6, contentValues, account, progressCallback, "ProviderUtils.clearCache");
        clearMatchingNotes(ProviderUris.LinkedNotes.linkedNotesUri, "cached=0 AND dirty=0", true, 6, contentValues, account, progressCallback, "ProviderUtils.clearCache");
        // The inactive URIs are queried with no where clause, so every note they return is fully
        // cleared in mode 1, including snippets and thumbnail.
        clearMatchingNotes(Uri.withAppendedPath(notesUri, "inactive"), null, false, 1, contentValues, account, progressCallback, "ProviderUtils.clearCache");
        clearMatchingNotes(Uri.withAppendedPath(ProviderUris.LinkedNotes.linkedNotesUri, "inactive"), null, true, 1, contentValues, account, progressCallback, "ProviderUtils.clearCache");
        // Thumbnail work runs only when no progress callback is given. With a callback, the
        // thumbnail databases, the memory cache and the store are all left as they are.
        if (progressCallback == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ProviderCacheUtils.log.logDebug("clearing krati if it exits", null);
                    ProviderCacheUtils.removeThumbnailDbs(account.getUserId());
                }
            }).start();
            // The in-memory cache is emptied right away on this thread, while the old thumbnail
            // databases are moved out in the background.
            ThumbnailCache.getInstance().clear();
            if (removeThumbnails) {
                try {
                    log.logDebug("removing thumbnails", null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<File> arrayList = new ArrayList<>();
                            try {
                                // The store is closed and moved to trash while holding the
                                // ThumbnailStore class lock, so other code that locks on that
                                // class cannot use the store in between. The trashed files are
                                // deleted after the lock is released.
                                synchronized (ThumbnailStore.class) {
                                    ProviderCacheUtils.log.logDebug("closing thumbnail cache", null);
                                    ThumbnailStore.close(account);
                                    ProviderCacheUtils.log.logDebug("deleting thumbnail store, rename to trash", null);
                                    ProviderCacheUtils.trashThumbnailStore(account, arrayList);
                                }
                                ProviderCacheUtils.log.logDebug("deleting thumbnail directory", null);
                            } catch (Throwable th) {
                                ProviderCacheUtils.log.logError("clearache:d", th);
                            }
                            try {
                                ProviderCacheUtils.deleteFiles(arrayList);
                            } catch (Throwable th2) {
                                ProviderCacheUtils.log.logError("clearache:delete thumb dir", th2);
                            }
                        }
                    }).start();
                } catch (Throwable th) {
                    log.logError("clearache:clearing thumbcache", th);
                }
                // The corrupted-store preference is removed and sync is told thumbnails were
                // cleared right after the background thread starts. This runs without waiting for
                // the trash and delete to finish.
                AppPreferences.getPreferences(Evernote.getAppContext()).edit().remove("THUMBNAIL_DB_CORRUPTED").commit();
                log.logDebug("removed thumbnail corrupted pref if exists", null);
                SyncService.onThumbnailsCleared();
            } else {
                // Thumbnails are kept when removeThumbnails is false; the store is only compacted in
                // the background.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProviderCacheUtils.log.logDebug("not removing thumbnails, but compacting", null);
                            ThumbnailStore.compact(account);
                        } catch (Throwable th) {
                            ProviderCacheUtils.log.logError("clearCache:compaction", th);
                        }
                    }
                }).start();
            }
        }
        // The search database is cleaned in every case, including when a progress callback skipped
        // the thumbnail work.
        SearchIndexManager.INSTANCE.cleanSearchDB(account);
        Intent intent2 = new Intent("com.obnevio.action.LOG_IN");
        intent2.putExtra("free_mem", MemoryUtils.getFreeMemory());
        intent2.putExtra("total_mem", MemoryUtils.getTotalMemory());
        EvernoteBroadcasts.sendEvernoteBroadcast(context, intent2);
    }

    public static void clearCachedLinkedNotebooks(Account account, List list) {
        // Example: ["n1","n2"] gives "cached=1 AND dirty=0 AND notebook_guid IN ('n1','n2')". A
        // mode 3 pass over all linked notes then marks their resources uncached. Errors are
        // ignored.
        String where = "cached=1 AND dirty=0 AND notebook_guid" + buildInClause(list);
        try {
            clearMatchingNotes(Uri.withAppendedPath(ProviderUris.authorityUri, "alllinkednotes"), where, true, 3, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception unused) {
        }
    }

    /**
     * A null filter is replaced by the mode 3 filter. Only the resource rows under
     * noteGuid/resources lose their cached and reco_cached flags. The note row itself stays
     * cached, and only filter-matching files in the note directory are deleted.
     */
    private static void clearNoteCache(String noteGuid, boolean isLinked, FileFilter fileFilter, ContentValues contentValues, Account account) throws Exception {
        if (fileFilter == null) {
            fileFilter = createFileFilter(3);
        }
        File file = new File(account.getFileHelper().getNotePath(noteGuid, isLinked, false));
        // The caller's ContentValues is reused, so it is cleared first to make sure no earlier key
        // goes into this update.
        contentValues.clear();
        contentValues.put("cached", Boolean.FALSE);
        contentValues.put("reco_cached", Boolean.FALSE);
        account.getTimer().update(Uri.withAppendedPath(isLinked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri, noteGuid + "/resources"), contentValues, null, null);
        deleteMatchingFiles(file, fileFilter);
    }

    /**
     * Personal counterpart of clearCachedLinkedNotebooks. It runs mode 3 over all notes in the
     * listed notebooks through the "allnotes" URI and ignores errors.
     */
    public static void clearCachedNotebooks(Account account, List list) {
        String where = "cached=1 AND dirty=0 AND notebook_guid" + buildInClause(list);
        try {
            clearMatchingNotes(Uri.withAppendedPath(ProviderUris.authorityUri, "allnotes"), where, false, 3, null, account, null, "ProviderUtils.clearCachedNotebook");
        } catch (Exception unused) {
        }
    }

    /**
     * Clears every note the query returns, with a pass mode. 1 clears the note fully, including
     * snippets and thumbnail. 2 clears it fully but keeps snippets and thumbnail. 3 marks
     * resources uncached and deletes filter-matching files. 6 marks the note uncached and deletes
     * its HTML file. Any other mode, such as 4 or 5, only deletes filter-matching files. Returns
     * true when the query returned at least one row, even if every note was skipped or the pass
     * stopped on an error.
     */
    public static boolean clearMatchingNotes(Uri uri, String where, boolean isLinked, int mode, ContentValues contentValues, Account account, FileUtils.ProgressCallback progressCallback, String checkpointTag) throws FileUtils.FileOperationException {
        // A single ContentValues is reused for every note in the pass. Each branch clears it
        // before filling it.
        ContentValues values = contentValues == null ? new ContentValues() : contentValues;
        // Built once per pass and null for modes 1, 2 and 6. Those modes delete whole directories
        // or a single file instead of filtering.
        FileFilter fileFilter = createFileFilter(mode);
        Cursor cursor = null;
        boolean matched = false;
        try {
            cursor = account.getNoteProvider().query(uri, new String[]{"guid"}, where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                matched = true;
                do {
                    String noteGuid = cursor.getString(0);
                    try {
                        DraftManager.getInstance().lock(noteGuid);
                        // Dirtiness is checked again after the lock is taken, so a note edited
                        // after the query ran is skipped even when the where clause left dirty
                        // notes out.
                        if (!isDirtyNote(account, noteGuid, isLinked)) {
                            if (mode == 2) {
                                clearNote(noteGuid, isLinked, false, values, account);
                            } else if (mode == 1) {
                                clearNote(noteGuid, isLinked, true, values, account);
                            } else if (mode == 6) {
                                values.clear();
                                values.put("cached", Boolean.FALSE);
                                account.getTimer().update(Uri.withAppendedPath(isLinked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri, noteGuid), values, null, null);
                                // Mode 6 deletes only the note's HTML file, found through
                                // getEnmlPath, and leaves the rest of its directory in place.
                                File file = new File(account.getFileHelper().getEnmlPath(noteGuid, isLinked, false, false));
                                if (file.exists()) {
                                    file.delete();
                                }
                            } else if (mode == 3) {
                                clearNoteCache(noteGuid, isLinked, fileFilter, values, account);
                            } else if (fileFilter != null) {
                                deleteMatchingFiles(new File(account.getFileHelper().getNotePath(noteGuid, isLinked, false)), fileFilter);
                            }
                        }
                    } finally {
                        // Unlock runs even when clearing fails. An IOException from unlock ends
                        // the pass through the catch below.
                        DraftManager.getInstance().unlock(noteGuid);
                    }
                    // Any Exception from this per-note checkpoint lands in the catch below and
                    // ends the pass. Only the final checkpoint after the cursor is closed can
                    // reach the caller.
                    FileUtils.ProgressCallback.checkpoint(progressCallback, "ProviderUtils.clearCache");
                    cursor.moveToNext();
                } while (!cursor.isAfterLast());
            }
        } catch (Exception unused) {
            // errors stop the pass; the result only tells whether any note matched
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        FileUtils.ProgressCallback.checkpoint(progressCallback, checkpointTag);
        return matched;
    }

    /**
     * Deletes mode 4 filter matches from the note directory and from its draft subdirectory while
     * the note is locked. Dirty notes are left alone, and errors are logged, not thrown.
     */
    public static void clearEnml(Account account, String noteGuid, boolean isLinked) {
        FileFilter fileFilter = createFileFilter(4);
        try {
            DraftManager.getInstance().lock(noteGuid);
            if (!isDirtyNote(account, noteGuid, isLinked)) {
                String notePath = account.getFileHelper().getNotePath(noteGuid, isLinked, false);
                deleteMatchingFiles(new File(notePath), fileFilter);
                deleteMatchingFiles(new File(notePath + "/draft"), fileFilter);
            }
        } catch (Exception e) {
            log.logError("clearEnml::", e);
        } finally {
            try {
                DraftManager.getInstance().unlock(noteGuid);
            } catch (IOException unused) {
            }
        }
    }

    /**
     * Marks the note and its resources uncached, deletes the note directory and removes the parent
     * once it is empty. With clearSnippetsAndThumbnail it also drops snippets and the thumbnail.
     */
    private static void clearNote(String noteGuid, boolean isLinked, boolean clearSnippetsAndThumbnail, ContentValues contentValues, Account account) throws Exception {
        // Two updates are needed: the first clears the cached flag on the note row, the second
        // clears cached and reco_cached on its resource rows.
        contentValues.clear();
        contentValues.put("cached", Boolean.FALSE);
        account.getTimer().update(Uri.withAppendedPath(isLinked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri, noteGuid), contentValues, null, null);
        contentValues.clear();
        contentValues.put("cached", Boolean.FALSE);
        contentValues.put("reco_cached", Boolean.FALSE);
        account.getTimer().update(Uri.withAppendedPath(isLinked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri, noteGuid + "/resources"), contentValues, null, null);
        if (clearSnippetsAndThumbnail) {
            account.getTimer().delete(ProviderUris.Snippets.snippetsUri, "note_guid=?", new String[]{noteGuid});
        }
        File file = new File(account.getFileHelper().getNotePath(noteGuid, isLinked, false));
        // The whole note directory is deleted, and the parent is removed too if list() then
        // reports it empty. The thumbnail goes last, only when requested, after the rows and files
        // are gone.
        FileUtils.deleteDirectory(file);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            String[] siblingNames = parentFile.list();
            if (siblingNames != null && siblingNames.length <= 0) {
                parentFile.delete();
            }
        }
        if (clearSnippetsAndThumbnail) {
            deleteThumbnail(noteGuid, isLinked, account);
        }
    }

    /**
     * Does nothing when the user's media path is missing. Otherwise the user object file, the
     * media directory, the thumbnail store and the temp root are renamed into trash. The trash
     * directories are then emptied synchronously, and the account and cache directories are
     * deleted on a background thread. A failing temp-root move is logged without stopping the
     * later steps.
     */
    public static void clearSdcardCache(Account account) {
        try {
            File file = new File(Global.file().getMediaPath(account.getUserId(), false));
            if (!file.exists()) {
                return;
            }
            moveFileToTrash(EvernoteSession.getUserObjectFile(account.getUserId()), null);
            moveFileToTrash(file, null);
            ThumbnailStore.moveToTrash(account.getUserId(), null);
            try {
                moveFileToTrash(new File(Global.file().getTypeDir(0)), null);
            } catch (Exception e) {
                log.logError("clearEvernoteSDcardDir()::", e);
            }
            cleanTrashes(true);
            ArrayList<File> arrayList = new ArrayList<>();
            try {
                arrayList.add(new File(Global.file().getAccountDir(false)));
            } catch (Exception e2) {
                log.logError("clearEvernoteSDcardDir()::", e2);
            }
            try {
                arrayList.add(new File(Global.file().getCacheDir(false)));
            } catch (Exception e3) {
                log.logError("clearEvernoteSDcardDir()::", e3);
            }
            deleteFilesAsync(arrayList);
        } catch (Exception e4) {
            log.logError("clearEvernoteSDcardDir::", e4);
        }
    }

    /**
     * Deletes mode 5 filter matches in the note directory and its draft subdirectory while the
     * note is locked. Unlike clearEnml, it does not check whether the note is dirty.
     */
    public static void clearHtml(Account account, String noteGuid, boolean isLinked) {
        try {
            DraftManager.getInstance().lock(noteGuid);
            FileFilter fileFilter = createFileFilter(5);
            String notePath = account.getFileHelper().getNotePath(noteGuid, isLinked, false);
            deleteMatchingFiles(new File(notePath), fileFilter);
            deleteMatchingFiles(new File(notePath + "/draft"), fileFilter);
        } catch (Exception e) {
            log.logError("clearHtml::", e);
        } finally {
            try {
                DraftManager.getInstance().unlock(noteGuid);
            } catch (IOException unused) {
            }
        }
    }

    /**
     * The personal and linked thumbdb paths under the media directory are each renamed into trash
     * in a separate try, so one failure does not stop the other. Everything renamed is then
     * deleted on the calling thread.
     */
    static void removeThumbnailDbs(int userId) {
        ArrayList<File> arrayList = new ArrayList<>();
        try {
            File personalThumbDb = new File(Global.file().getMediaPath(userId, false) + "/thumbdb");
            if (personalThumbDb.exists()) {
                moveFileToTrash(personalThumbDb, arrayList);
            }
        } catch (Throwable th) {
            log.logError("remove personal", th);
        }
        try {
            File linkedThumbDb = new File(Global.file().getMediaPath(userId, false) + "/linked/thumbdb");
            if (linkedThumbDb.exists()) {
                moveFileToTrash(linkedThumbDb, arrayList);
            }
        } catch (Throwable th2) {
            log.logError("remove linked", th2);
        }
        try {
            deleteFiles(arrayList);
        } catch (Throwable th3) {
            log.logError("remove tmp", th3);
        }
    }

    /**
     * The memory cache entry is evicted only when the store reports that the key was deleted. A
     * missing store or a throwing delete returns false.
     */
    public static boolean deleteThumbnail(String noteGuid, boolean z, Account account) {
        ThumbnailDataStore openThumbnailDb = openThumbnailDb(z, account);
        boolean deleted = false;
        if (openThumbnailDb == null) {
            log.logError("ThumbnailDb is null!", null);
            return false;
        }
        try {
            deleted = openThumbnailDb.delete(noteGuid.getBytes());
            if (deleted) {
                ThumbnailCache.getInstance().remove(noteGuid);
            }
        } catch (Throwable th) {
            log.logError("Cannot delete thumbnail:" + noteGuid, th);
        }
        return deleted;
    }

    /**
     * Modes 1, 2 and 6 get no filter. Every other mode value, including ones no method here
     * passes, gets a FileTypeFilter built from that mode.
     */
    private static FileFilter createFileFilter(int mode) {
        if (mode == 1 || mode == 2 || mode == 6) {
            return null;
        }
        return new FileTypeFilter(mode);
    }

    /**
     * Any throwable, including OutOfMemoryError while decoding, is logged and turned into null, so
     * callers only have to check for null.
     */
    public static Bitmap getThumbnail(String noteGuid, Account account) {
        try {
            ThumbnailDataStore thumbnailDb = getThumbnailDb(account);
            if (thumbnailDb != null) {
                return thumbnailDb.getBitmap(noteGuid.getBytes());
            }
            log.logDebug("no thumbnail db", null);
            return null;
        } catch (Throwable th) {
            log.logError("Cannot get thumbnail." + noteGuid, th);
            return null;
        }
    }

    public static ThumbnailDataStore getThumbnailDb(Account account) {
        return openThumbnailDb(false, account);
    }

    /**
     * A ThumbnailStoreError returns null without any recovery. For other failures, a z=false call
     * on a store already trashed once returns null and reports only the first time. Otherwise the
     * store is trashed and its files deleted in the background, both preference flags are set, and
     * the open is tried once more. Example: the first failure trashes and reopens, a later z=false
     * failure returns null, and a z=true failure trashes again.
     */
    public static ThumbnailDataStore openThumbnailDb(boolean z, Account account) {
        try {
            return ThumbnailStore.open(account.getUserId());
        } catch (Throwable th) {
            if (th instanceof DataStore.ThumbnailStoreError) {
                return null;
            }
            SharedPreferences preferences = AppPreferences.getPreferences(Evernote.getAppContext());
            boolean alreadyTrashed = preferences.getBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", false);
            boolean onInternalStorage = preferences.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
            if (!z && alreadyTrashed) {
                if (!thumbnailCorruptLogged) {
                    thumbnailCorruptLogged = true;
                    if (onInternalStorage) {
                        log.logError("Thumbnail is on internal storage", null);
                    } else {
                        log.logError("Thumbnail is on external storage", null);
                    }
                    ErrorReporter.report(th);
                }
                return null;
            }
            // the store is corrupted: trash it once and recreate it
            ArrayList<File> arrayList = new ArrayList<>();
            ThumbnailStore.moveToTrash(account.getUserId(), arrayList);
            deleteFilesAsync(arrayList);
            // Both flags are written together after the trash, which is why a later call treats
            // the store as living on internal storage.
            preferences.edit().putBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", true).putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true).commit();
            if (onInternalStorage) {
                ErrorReporter.report(new Exception("thumbnail corrupted delete once,already on internal storage"));
            } else {
                ErrorReporter.report(new Exception("thumbnail corrupted delete once,moving to internal storage"));
            }
            // Reset here so that a failure after the rebuild is reported again.
            thumbnailCorruptLogged = false;
            try {
                return ThumbnailStore.open(account.getUserId());
            } catch (Throwable th2) {
                log.logError("thumbnail:second create", null);
                ErrorReporter.report(th2);
                return null;
            }
        }
    }

    /**
     * A null cursor counts as not dirty. Only a row with this guid and dirty=1 in the personal or
     * linked notes table makes the note dirty.
     */
    private static boolean isDirtyNote(Account account, String noteGuid, boolean isLinked) throws Exception {
        Cursor cursor = null;
        try {
            if (isLinked) {
                cursor = account.getNoteProvider().query(ProviderUris.LinkedNotes.linkedNotesUri, new String[]{"guid"}, "guid=? AND dirty=?", new String[]{noteGuid, "1"}, null);
            } else {
                cursor = account.getNoteProvider().query(ProviderUris.Notes.notesUri, new String[]{"guid"}, "guid=? AND dirty=?", new String[]{noteGuid, "1"}, null);
            }
            if (cursor == null) {
                return false;
            }
            if (cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void leaveLinkedNotebook(Account account, EvernoteSession evernoteSession, Context context, String linkedNotebookGuid) throws Exception {
        if (account != null) {
            // Owned notebooks skip the permission check. For others, the noSetInMyList restriction
            // decides whether leaving is allowed. It is read from the server when the notebook
            // cannot be accessed directly, and from local restrictions otherwise.
            boolean isOwnedNotebook = account.getProviderHelper().isOwnedNotebook(linkedNotebookGuid);
            Cursor cursor = null;
            boolean canLeave = true;
            if (!isOwnedNotebook) {
                if (!account.getProviderHelper().canAccessDirectly(linkedNotebookGuid)) {
                    try {
                        boolean isNoSetInMyList = evernoteSession.getLinkedNotebookSession(linkedNotebookGuid).getLinkInfo(new UserResult()).notebook.getRestrictions().isNoSetInMyList();
                        if (isNoSetInMyList) {
                            canLeave = false;
                        }
                    } catch (TException e) {
                        throw e;
                    } catch (IdentifierException unused) {
                        log.logWarn("No longer have access to this Notebook.", null);
                    } catch (NoteSpec e2) {
                        if (!e2.getMessage().equals("shareKey")) {
                            throw e2;
                        }
                        log.logWarn("Bad LinkedNotebook, allow removal", null);
                    } catch (ParameterException e3) {
                        if (!e3.getMessage().equals("authenticationToken")) {
                            throw e3;
                        }
                        log.logWarn("Can't get notebook with this LinkedNotebook, allow removal", null);
                    }
                } else {
                    if (NotePermissionHelper.getNotebookRestrictions(account, linkedNotebookGuid).blockingGet().isNoSetInMyList()) {
                        canLeave = false;
                    }
                }
            }
            if (!canLeave) {
                log.logWarn("Ignoring call to leave -- user has no permission to do so.", null);
                return;
            }
            SQLiteDatabase writableDatabase = account.getDatabaseHelper().getWritableDatabase();
            HashSet revokeGuids = new HashSet();
            try {
                // The left join adds each duplicate_remote_notebooks row with the same
                // notebook_guid. The set removes repeats, so one notebook with two duplicates
                // gives up to three guids to revoke and unlink.
                cursor = writableDatabase.rawQuery("SELECT l.guid, d.guid FROM remote_notebooks l LEFT JOIN duplicate_remote_notebooks d ON l.notebook_guid=d.notebook_guid WHERE l.guid=?", new String[]{linkedNotebookGuid});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String remoteGuid = cursor.getString(0);
                            String duplicateGuid = cursor.getString(1);
                            if (remoteGuid != null) {
                                revokeGuids.add(remoteGuid);
                            }
                            if (duplicateGuid != null) {
                                revokeGuids.add(duplicateGuid);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            revokeLinkedNotebooks(account, evernoteSession, context, new ArrayList(revokeGuids), true);
        } else {
            // A null account is a caller error and is rejected before any work.
            throw new IllegalStateException("Not logged in");
        }
    }

    /**
     * Always returns true, whatever the trash move did. The renamed files are added to the list
     * for the caller to delete.
     */
    public static boolean trashThumbnailStore(Account account, List<File> list) {
        ThumbnailStore.moveToTrash(account.getUserId(), list);
        return true;
    }

    /**
     * The trash location depends on whether the path starts with the root directory, and
     * System.nanoTime gives the target a new name. File.renameTo can fail, for example across
     * filesystems, and then false is returned and nothing is added to the list.
     */
    public static boolean moveFileToTrash(File file, List<File> list) {
        if (file != null) {
            if (file.exists()) {
                try {
                    File trashFile;
                    if (file.getPath().startsWith(Global.file().getRootDir())) {
                        trashFile = new File(Global.file().getAccountDir(true) + "/" + System.nanoTime());
                    } else {
                        trashFile = new File(Global.file().getCacheDir(true) + "/" + System.nanoTime());
                    }
                    if (file.renameTo(trashFile)) {
                        if (list != null) {
                            list.add(trashFile);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    log.logError("moveFileToTrash::", e);
                }
            }
        }
        return false;
    }

    /**
     * The same key returns false. The bitmap is read through the z=false store, then written under
     * toGuid. Returns the result of deleting the old entry; a failing put returns false.
     */
    public static boolean moveThumbnailData(String fromGuid, String toGuid, boolean z, Account account) {
        // A non-null fromGuid is required because equals is called on it.
        if (fromGuid.equals(toGuid)) {
            return false;
        }
        Bitmap thumbnail = getThumbnail(fromGuid, account);
        if (thumbnail == null) {
            log.logError("moveThumbnailData() bitmap is null", null);
            return false;
        }
        ThumbnailDataStore openThumbnailDb = openThumbnailDb(z, account);
        if (openThumbnailDb == null) {
            log.logError("moveThumbnailData(), db is null", null);
            return false;
        }
        try {
            // If the old entry cannot be deleted afterwards, the bitmap stays under both guids and
            // false is still returned.
            openThumbnailDb.putBitmap(toGuid.getBytes(), thumbnail);
            return deleteThumbnail(fromGuid, z, account);
        } catch (Throwable th) {
            log.logError("Cannot put thumbnail:" + toGuid, th);
            return false;
        }
    }

    public static boolean putThumbnailBitmap(String noteGuid, Bitmap bitmap, Account account) throws Exception {
        if (bitmap == null) {
            log.logError("putThumbnailBitmap bitmap is null.", null);
            return false;
        }
        System.currentTimeMillis();
        // RGB_565 stores each pixel in 2 bytes instead of ARGB_8888's 4 and drops alpha, which
        // halves the size of opaque thumbnails. A null copy, for example from an unsupported
        // conversion, returns false.
        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (copy == null) {
            log.logError("Unable to create RGB_565 bitmap from thumbnail data.", null);
            return false;
        }
        ThumbnailDataStore thumbnailDb = getThumbnailDb(account);
        if (thumbnailDb == null) {
            log.logError("Cannot put thumbnail, db is null", null);
            return false;
        }
        try {
            thumbnailDb.putBitmap(noteGuid.getBytes(), copy);
            return true;
        } catch (Throwable th) {
            // Same outcome rules as putThumbnailData: store errors give false without a report,
            // other throwables are reported, and only OutOfMemoryError becomes a RuntimeException.
            if (th instanceof DataStore.ThumbnailStoreError) {
                return false;
            }
            boolean outOfMemory = th instanceof OutOfMemoryError;
            try {
                ErrorReporter.report(th);
            } catch (Exception unused) {
            }
            log.logError("Unable to put bitmap into thumbnail data store", th);
            if (!outOfMemory) {
                return false;
            }
            throw new RuntimeException("out of memory error");
        }
    }
}
