/*
 * Maps notes and their attachments to files on local storage, and fetches from the sync service
 * whatever is missing before it hands back a path or a stream. forAccount returns a helper bound
 * to a logged-in account, or a shared no-op helper whose methods fail or return nothing. The
 * account helper builds per-note directory paths under the account's media path and reads the
 * cached and dirty flags in the local database. It downloads note content, resources, recognition
 * data and snippets, mostly into temp files that are then moved into place, and resolveUriPath
 * dispatches provider URIs to these steps by match code. Renders and file moves run while the note
 * guid is held in the DraftManager lock, and blocking downloads pause search indexing and resume
 * it afterwards.
 */
package com.evernote.provider;

import app.context.EvernoteBroadcasts;
import content.ContentClasses;
import download.DownloadListener;
import drafts.DraftManager;
import errors.ErrorCode;
import errors.ParameterException;
import enml.EnmlConverter;
import render.NoteRenderer;
import render.Dimensions;
import ink.InkRenderer;
import app.log.AppLogger;
import app.notestore.client.NoteStoreClient;
import app.note.Note;
import notetypes.NoteContentRequest;
import notetypes.NoteContentResult;
import app.note.SharingRestrictions;
import app.note.UserResult;
import app.provider.uri.ProviderUriTable;
import uri.Timer;
import note.data.ResourceType;
import space.link.LinkUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.edam.AttachmentIcons;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.ImageResourceRenderer;
import com.evernote.android.edam.ResourceResolver;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.ConnectionHandle;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteDbHelper;
import com.evernote.client.SessionNoteStore;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.client.UserStoreConnection;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.Reminder;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.client.NoteShareClient;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.ResourceHelper;
import com.evernote.ui.helper.TempFileHelper;
import com.evernote.util.AppComponents;
import com.obnevio.lightnote.util.DisplayUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureFlags;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.SearchIndexState;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.lightnote.R;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class NoteFileHelper {

    protected static final AppLogger LOGGER = AppLogger.create(NoteFileHelper.class);

    /**
     * Columns are read by position: index 2 gives the owning note guid and index 3 the hash blob,
     * which is turned into hex for the resource file name.
     */
    private static final String[] RESOURCE_PROJECTION = {"guid", "mime", "note_guid", "hash"};

    /**
     * Same column order as RESOURCE_PROJECTION but used for queries against the linked-resources
     * URI; callers read note_guid at index 2 and hash at index 3.
     */
    private static final String[] LINKED_RESOURCE_PROJECTION = {"guid", "mime", "note_guid", "hash"};

    /**
     * downloadContent reads this projection by index: 0 guid, 1 usn, 2 cached, 3 content_length, 4
     * title, and 5 to 7 the three task dates that build the Reminder, so reordering it changes
     * what that method reads.
     */
    public static final String[] NOTE_CONTENT_PROJECTION = {"guid", "usn", "cached", "content_length", "title",
            "task_date", "task_due_date", "task_complete_date"};

    /**
     * Matches every cached HTML rendering of a note, whatever its highlight hash or scaled suffix,
     * so getHtmlNotePath can remove stale renderings before writing a new one.
     */
    private static final String HTML_FILE_PATTERN = "^note-v.+html$";

    /**
     * Bound passed to ImageResourceRenderer when a scaled HTML rendering is requested; unscaled
     * renderings use NoteRenderer without it.
     */
    private static final Dimensions SCALED_IMAGE_SIZE = new Dimensions(240, 240);

    /**
     * Shared helper returned by forAccount for an account that isn't logged in. Path getters throw
     * FileNotFoundException, stream openers and the download calls that return a value throw
     * IOException, void downloads and markResourceCached only log, boolean downloads return false,
     * and refreshSnippet and toResourceFileName return null. Callers must be ready for each of
     * these outcomes.
     */
    private static final NoteFileHelper NO_OP = new NoteFileHelper() {
        @Override
        public String getResourcePath(String noteGuid, String hash, boolean linked, boolean create)
                throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public InputStream openEnmlStream(String guid, boolean linked) throws IOException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public InputStream openLocalCommentStream(String guid, boolean linked) throws IOException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public InputStream openYDocStream(String guid, boolean linked, boolean local) throws IOException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public void markResourceCached(String noteGuid, String resourceGuid, String path, String mime) {
            LOGGER.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadNote(Context context, String noteGuid, String linkedNotebookGuid, boolean linked)
                throws Exception {
            LOGGER.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public String refreshSnippet(String guid, boolean linked) {
            LOGGER.warn("Called on no-op file helper", null);
            return null;
        }

        @Override
        public void downloadContent(Cursor cursor, AbstractSyncSession session, String linkedNotebookGuid,
                String eventTag, int eventCode) throws Exception {
            LOGGER.warn("Called on no-op file helper", null);
        }

        @Override
        public boolean downloadLinkedNote(String guid) {
            LOGGER.warn("Called on no-op file helper", null);
            return false;
        }

        @Override
        public void downloadLinkedNoteContent(String guid, boolean active, UserResult linkedNotebook)
                throws Exception {
            LOGGER.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadLinkedRecoData(String noteGuid, String hash, String path) throws Exception {
            LOGGER.warn("Called on no-op file helper", null);
        }

        @Override
        public Map<String, String> downloadLinkedSnippets(UserResult linkedNotebook, List<String> guids)
                throws Exception {
            LOGGER.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        public boolean updateNote(String guid, boolean withResources) {
            LOGGER.warn("Called on no-op file helper", null);
            return false;
        }

        @Override
        public void downloadNoteContent(String guid, boolean active, AbstractSyncSession session) throws Exception {
            LOGGER.warn("Called on no-op file helper", null);
        }

        @Override
        public void downloadRecoData(Context context, String noteGuid, String hash, File destination)
                throws Exception {
            LOGGER.warn("Called on no-op file helper", null);
        }

        @Override
        public Map<String, String> downloadSnippets(List<String> guids) throws Exception {
            LOGGER.warn("Called on no-op file helper", null);
            throw new IOException("No-op called");
        }

        @Override
        @NonNull
        public String getEnmlPath(String guid, boolean linked, boolean create, boolean cleanDraft)
                throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getDraftDirectory(String guid, boolean linked, boolean create) throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        @NonNull
        public String getNotePath(String guid, boolean linked, boolean create) throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getYDocDirectory(String guid, boolean linked, boolean create) throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String resolveUriPath(Uri uri, String mode) throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        @Nullable
        public String getRecoFilePath(String noteGuid, String hash, boolean linked, boolean create)
                throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String toResourceFileName(String hash) {
            LOGGER.warn("Called on no-op file helper", null);
            return null;
        }

        @Override
        public String getResourceFilePath(String noteGuid, String hash, boolean linked, boolean create)
                throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourcePathByGuid(String resourceGuid, boolean linked, boolean create)
                throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }

        @Override
        public String getResourceFilePathByGuid(Context context, String resourceGuid, boolean linked, boolean create)
                throws FileNotFoundException {
            LOGGER.warn("Called on no-op file helper", null);
            throw new FileNotFoundException("No-op called");
        }
    };

    /**
     * Asks the global file manager to set up storage with the application context; the download
     * paths call this before they create temp or media files.
     */
    static void initStorage() {
        Global.getFileManager().initStorage(Evernote.getAppContext());
    }

    /**
     * A new account helper is built on each call while the account is logged in; otherwise the one
     * shared no-op instance is returned, so callers should not cache the result across a login
     * change.
     */
    public static NoteFileHelper forAccount(@NonNull Account account) {
        return account.isLoggedIn() ? new AccountNoteFileHelper(account) : NO_OP;
    }

    /**
     * Recognition data sits next to the resource file with a different suffix; for example hash
     * "ab12" gives "ab12.recodata", while toResourceFileName gives "ab12.dat" in the account
     * helper.
     */
    public static String toRecoFileName(String hash) {
        return hash + ".recodata";
    }

    public abstract String getResourcePath(String noteGuid, String hash, boolean linked, boolean create)
            throws FileNotFoundException;

    public abstract InputStream openEnmlStream(String guid, boolean linked) throws IOException;

    public abstract InputStream openLocalCommentStream(String guid, boolean linked) throws IOException;

    public abstract InputStream openYDocStream(String guid, boolean linked, boolean local) throws IOException;

    /** Opens the file at path; no file of this app is stored encrypted, so both kinds open as plain files. */
    public InputStream openInputStream(String path, boolean encrypted) throws IOException {
        return new FileInputStream(path);
    }

    public abstract void markResourceCached(String noteGuid, String resourceGuid, String path, String mime);

    public abstract void downloadNote(Context context, String noteGuid, String linkedNotebookGuid, boolean linked)
            throws Exception;

    public abstract String refreshSnippet(String guid, boolean linked);

    public abstract void downloadContent(Cursor cursor, AbstractSyncSession session, String linkedNotebookGuid,
            String eventTag, int eventCode) throws Exception;

    public abstract boolean downloadLinkedNote(String guid);

    public abstract void downloadLinkedNoteContent(String guid, boolean active, UserResult linkedNotebook)
            throws Exception;

    public abstract void downloadLinkedRecoData(String noteGuid, String hash, String path) throws Exception;

    public abstract Map<String, String> downloadLinkedSnippets(UserResult linkedNotebook, List<String> guids)
            throws Exception;

    public abstract boolean updateNote(String guid, boolean withResources);

    public abstract void downloadNoteContent(String guid, boolean active, AbstractSyncSession session)
            throws Exception;

    public abstract void downloadRecoData(Context context, String noteGuid, String hash, File destination)
            throws Exception;

    public abstract Map<String, String> downloadSnippets(List<String> guids) throws Exception;

    @NonNull
    public abstract String getEnmlPath(String guid, boolean linked, boolean create, boolean cleanDraft)
            throws FileNotFoundException;

    public abstract String getDraftDirectory(String guid, boolean linked, boolean create)
            throws FileNotFoundException;

    @NonNull
    public abstract String getNotePath(String guid, boolean linked, boolean create) throws FileNotFoundException;

    public abstract String getYDocDirectory(String guid, boolean linked, boolean create)
            throws FileNotFoundException;

    public abstract String resolveUriPath(Uri uri, String mode) throws FileNotFoundException;

    @Nullable
    public abstract String getRecoFilePath(String noteGuid, String hash, boolean linked, boolean create)
            throws FileNotFoundException;

    public abstract String toResourceFileName(String hash);

    public abstract String getResourceFilePath(String noteGuid, String hash, boolean linked, boolean create)
            throws FileNotFoundException;

    public abstract String getResourcePathByGuid(String resourceGuid, boolean linked, boolean create)
            throws FileNotFoundException;

    public abstract String getResourceFilePathByGuid(Context context, String resourceGuid, boolean linked,
            boolean create) throws FileNotFoundException;

    /**
     * Implements every path and download operation for one logged-in account. The account gives
     * the note provider, database helper, timer, UI helper and resource downloader; accountInfo
     * gives the account type used for the media path and the session lookups.
     */
    private static final class AccountNoteFileHelper extends NoteFileHelper {

        private final Account account;

        private final AppAccountInfo accountInfo;

        /**
         * The account info is read once here, so a helper keeps the info it had when forAccount
         * built it.
         */
        AccountNoteFileHelper(Account account) {
            this.account = account;
            this.accountInfo = account.getInfo();
        }

        /**
         * Renders ink data into a PNG that sits next to the source file, named after it with
         * "ink.png" appended, for example "ab12.dat" becomes "ab12.datink.png". A readable
         * existing PNG is returned without rendering again. The whole step runs under the
         * DraftManager lock for the note guid, which the outer finally always releases, including
         * when opening the source throws FileNotFoundException.
         */
        private File renderInk(String noteGuid, File file, String sourcePath) throws FileNotFoundException {
            try {
                DraftManager.getInstance().lock(noteGuid);
                File inkFile = new File(file.getParent(), file.getName() + "ink.png");
                if (inkFile.canRead() && inkFile.isFile()) {
                    return inkFile;
                }
                FileInputStream inputStream = new FileInputStream(sourcePath);
                FileOutputStream outputStream = new FileOutputStream(inkFile);
                try {
                    Display defaultDisplay = DisplayUtil.getWindowManager(Evernote.getAppContext()).getDefaultDisplay();
                    // The longest display side times 0.95, but never below 480. For example a 1080
                    // by 2340 display gives 2223, and a 400 by 300 display gives 380, which is
                    // raised to 480.
                    int maxSize = Math.max((int) (Math.max(defaultDisplay.getWidth(), defaultDisplay.getHeight())
                            * 0.95), 480);
                    new InkRenderer(inputStream, maxSize).render(outputStream);
                    LOGGER.info("Wrote ink file: " + inkFile, null);
                } catch (Throwable t) {
                    LOGGER.info("Failed to render ink file:" + file, t);
                    inkFile.delete();
                } finally {
                    // Each stream is closed in its own try so that a failure closing the input
                    // still lets the output be synced to disk and closed.
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        outputStream.getFD().sync();
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                return inkFile;
            } finally {
                DraftManager.getInstance().unlock(noteGuid);
            }
        }

        /**
         * Fetches one resource of a note by hash into path unless a file already exists there. It
         * prefers the single-note-share session for the note when one exists, otherwise the
         * account session. Errors are not passed on: they are logged and the partial file deleted,
         * so the caller sees only whether the file now exists.
         */
        private void downloadHistoryResourceIfNeeded(String noteGuid, String hash, String path) {
            Context context = Evernote.getAppContext();
            File file = new File(path);
            if (file.exists()) {
                LOGGER.debug("##### downloadHistoryResourceIfNeededV2 exists --- " + file.getPath(), null);
                return;
            }
            LOGGER.debug("##### downloadHistoryResourceIfNeededV2 not exists --- " + file.getPath(), null);
            FileOutputStream outputStream = null;
            UserStoreConnection connection = null;
            try {
                outputStream = new FileOutputStream(file);
                EvernoteSession evernoteSession = EvernoteService.getSession2(context, accountInfo);
                AbstractSyncSession session = evernoteSession;
                AbstractSyncSession singleSessionWithNoteIfSingleNoteShare =
                        evernoteSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                if (singleSessionWithNoteIfSingleNoteShare != null) {
                    session = singleSessionWithNoteIfSingleNoteShare;
                }
                connection = session.getSyncConnection();
                LOGGER.debug("##### downloadHistoryResourceIfNeededV2  ---noteGuid: " + noteGuid
                        + ",,,resHash: " + hash, null);
                // The whole resource body comes back as one byte array and is written in a single
                // call.
                outputStream.write(session.getResourceByHash(connection, noteGuid, hash));
            } catch (Exception e) {
                EvernoteProvider.LOGGER.error("downloadRecoData()::error=", e);
                file.delete();
            } finally {
                if (connection != null) {
                    connection.release();
                }
                if (outputStream != null) {
                    try {
                        outputStream.getFD().sync();
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        /**
         * Walks the linked resources of one note and downloads each one whose file is missing or
         * whose cached flag is 0. The optional where clause is joined to the note filter, for
         * example "mime LIKE 'image/%'" becomes "mime LIKE 'image/%' AND note_guid=?", while an
         * empty one gives just "note_guid=?". The columns are read by index: 0 cached, 1 guid, 2
         * mime, 3 note_guid.
         */
        private void downloadLinkedResources(String noteGuid, String where) throws Exception {
            String selection = (!TextUtils.isEmpty(where) ? where + " AND " : "") + "note_guid=?";
            Cursor cursor = account.getNoteProvider()
                    .query(ProviderUris.LinkedResources.contentUri,
                            new String[]{"cached", "guid", "mime", "note_guid", "linked_notebook_guid"}, selection,
                            new String[]{noteGuid}, null);
            if (cursor == null) {
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String resourceGuid = cursor.getString(1);
                        boolean cached = cursor.getInt(0) > 0;
                        // create is false here, so no directory is made; a null path means the
                        // resource row could not be found and the row is skipped.
                        String path = getResourcePathByGuid(resourceGuid, true, false);
                        if (path != null && (!new File(path).exists() || !cached)) {
                            downloadLinkedResource(cursor.getString(3), resourceGuid, cursor.getString(2), path);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Streams one linked resource into a temp file through the linked notebook session, then
         * moves it to path. A wake lock is held only while the data is read. The cached flag is
         * set in the database before the move. On a read failure the temp file is deleted, a sync
         * is requested if the notebook was revoked, and the exception is rethrown.
         */
        private void downloadLinkedResource(String noteGuid, String resourceGuid, String mime, String path)
                throws Exception {
            Context context = Evernote.getAppContext();
            EvernoteSession evernoteSession = EvernoteService.getSession2(context, accountInfo);
            UserResult linkedNotebook = account.getNoteProvider().loadLinkedNotebookGuid(noteGuid);
            // Without the owning linked notebook there is no session to read from, so this fails
            // before any file is created.
            if (linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }
            initStorage();
            File tempFile = TempFileHelper.createTempFile();
            boolean deleteTempFile = false;
            FileOutputStream fileStream = null;
            BufferedOutputStream bufferedStream = null;
            PowerManager.WakeLock wakeLock = null;
            try {
                AbstractSyncSession linkedNotebookSession =
                        evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                fileStream = new FileOutputStream(tempFile);
                bufferedStream = new BufferedOutputStream(fileStream);
                wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(1, "Evernote:SyncService");
                wakeLock.acquire();
                linkedNotebookSession.readResourceData(resourceGuid, bufferedStream);
                ContentValues values = new ContentValues();
                values.put("cached", Boolean.TRUE);
                // The buffered stream is flushed and the descriptor synced before closing, so the
                // moved file holds every byte that was read. Setting fileStream to null stops the
                // finally block from closing it a second time.
                bufferedStream.flush();
                fileStream.getFD().sync();
                fileStream.close();
                fileStream = null;
                tempFile.getAbsolutePath();
                int providerVersion = ProviderState.version;
                account.getTimer().update(ProviderUris.LinkedResources.contentUri, values, "guid=?",
                        new String[]{resourceGuid});
            } catch (Exception e) {
                LOGGER.info("Linked notebook, " + linkedNotebook.getGuid() + " is no longer shared.", e);
                if (SyncService.isLinkedNotebookRevoked(e)) {
                    SyncService.requestSync(Evernote.getAppContext(), null,
                            "linked notebook revoked(3)," + AccountNoteFileHelper.class.getName());
                }
                deleteTempFile = true;
                throw e;
            } finally {
                // The inner finally makes the wake lock release even when flushing, syncing or
                // deleting the temp file throws.
                try {
                    if (fileStream != null) {
                        if (bufferedStream != null) {
                            bufferedStream.flush();
                        }
                        fileStream.getFD().sync();
                        fileStream.close();
                    }
                    if (deleteTempFile) {
                        FileUtils.deleteFile(tempFile);
                    }
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
            // The move runs under the note's DraftManager lock; if it fails, any partial
            // destination file is deleted and the error is not passed on.
            try {
                DraftManager.getInstance().lock(noteGuid);
                FileUtils.moveFile(tempFile, new File(path));
            } catch (Exception e) {
                FileUtils.deleteFile(new File(path));
            } finally {
                DraftManager.getInstance().unlock(noteGuid);
            }
            LOGGER.info("Wrote resource file: " + path, null);
        }

        /**
         * Looks up a linked resource by guid and downloads it when its file is missing or the row
         * isn't cached. A dirty row means a local edit that hasn't been uploaded, so the local
         * file is kept and nothing is fetched. A guid with no row is only logged.
         */
        private void downloadLinkedResourceIfNeeded(String resourceGuid, String path) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getNoteProvider()
                        .query(ProviderUris.LinkedResources.contentUri,
                                new String[]{"note_guid", "cached", "dirty", "mime"}, "guid=?",
                                new String[]{resourceGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getInt(2) > 0) {
                        LOGGER.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }
                    boolean cached = cursor.getInt(1) > 0;
                    if (!new File(path).exists() || !cached) {
                        LOGGER.debug("Syncing resource: " + resourceGuid + "...", null);
                        // Creates the note directory first, since downloadLinkedResource moves its
                        // temp file into a path inside it.
                        getNotePath(cursor.getString(0), true, true);
                        downloadLinkedResource(cursor.getString(0), resourceGuid, cursor.getString(3), path);
                    }
                } else {
                    LOGGER.error("Couldn't find resource with guid=" + resourceGuid + " in DB", null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Same check as downloadLinkedResourceIfNeeded, but the row is found by note guid and
         * hash. The hash argument must be lowercase hex, because the query compares it with
         * lower(hex(hash)) of the stored blob.
         */
        private void downloadLinkedResourceByHashIfNeeded(String noteGuid, String hash, String path)
                throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getNoteProvider()
                        .query(ProviderUris.LinkedResources.contentUri,
                                new String[]{"cached", "guid", "dirty", "mime"},
                                "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getInt(2) > 0) {
                        LOGGER.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }
                    boolean cached = cursor.getInt(0) > 0;
                    if (!new File(path).exists() || !cached) {
                        LOGGER.debug("Syncing linked resource, noteguid: " + noteGuid + ", hash: " + hash + "...",
                                null);
                        getNotePath(noteGuid, true, true);
                        downloadLinkedResource(noteGuid, cursor.getString(1), cursor.getString(3), path);
                    }
                } else {
                    LOGGER.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + hash + " in DB",
                            null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Non-linked twin of downloadLinkedResources: for each resource of the note whose file is
         * missing or whose row isn't cached, it calls downloadResource. The synchronous flag
         * decides whether each download blocks or is queued with a completion listener.
         */
        private void downloadResources(String noteGuid, String where, boolean synchronous) throws Exception {
            String selection = (!TextUtils.isEmpty(where) ? where + " AND " : "") + "note_guid=?";
            Cursor cursor = account.getNoteProvider()
                    .query(ProviderUris.Resources2.contentUri, new String[]{"cached", "guid", "mime"}, selection,
                            new String[]{noteGuid}, null);
            if (cursor == null) {
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String resourceGuid = cursor.getString(1);
                        boolean cached = cursor.getInt(0) > 0;
                        String path = getResourcePathByGuid(resourceGuid, false, false);
                        if (path != null && (!new File(path).exists() || !cached)) {
                            downloadResource(resourceGuid, path, cursor.getString(2), synchronous, noteGuid);
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Downloads resources that a fresh HTML rendering refers to but that are still missing on
         * disk. It asks for the note's rows whose hex hash is in the list, and a row is kept only
         * when it is not dirty, not cached and its file, in the draft folder or else the note
         * folder, is absent. Kept rows are downloaded asynchronously in the order of the hash
         * list. The caller's list is always cleared at the end.
         */
        private void downloadMissingResources(String noteGuid, ArrayList<String> hashes) throws Exception {
            HashMap<String, PendingResource> pending = new HashMap<>();
            int size = hashes.size();
            StringBuilder builder = new StringBuilder().append('(');
            // Builds one placeholder per hash. For three hashes this gives "(?,?,?)" with the
            // arguments [noteGuid, h1, h2, h3]; for an empty list it gives "()" and only the note
            // guid is bound.
            if (size > 0) {
                builder.append('?');
            }
            for (int i = 1; i < size; i++) {
                builder.append(",?");
            }
            String placeholders = builder.append(')').toString();
            // the note guid is bound as the first argument, followed by the hashes
            String[] selectionArgs = new String[size + 1];
            selectionArgs[0] = noteGuid;
            for (int i = 0; i < size; i++) {
                selectionArgs[i + 1] = hashes.get(i);
            }
            Cursor cursor = account.getNoteProvider()
                    .query(ProviderUris.Resources2.contentUri,
                            new String[]{"cached", "hash", "guid", "dirty", "mime"},
                            "note_guid=? AND lower(hex(hash) ) IN " + placeholders, selectionArgs, null);
            if (cursor == null) {
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // The stored blob is turned into hex so that it can be looked up in the
                        // pending map by the same key the caller used.
                        String hash = EDAMUtil.bytesToHex(cursor.getBlob(1));
                        boolean cached = cursor.getInt(0) > 0;
                        String resourceGuid = cursor.getString(2);
                        if (cursor.getInt(3) == 0 && !cached) {
                            String notePath = getNotePath(noteGuid, false, false);
                            String fileName = toResourceFileName(hash);
                            String path;
                            if (new File(notePath + "/draft/" + fileName).exists()) {
                                path = notePath + "/draft/" + fileName;
                            } else {
                                path = notePath + "/" + fileName;
                            }
                            if (!new File(path).exists()) {
                                pending.put(hash, new PendingResource(resourceGuid, path, cursor.getString(4)));
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                // Iterating the caller's list rather than the map keeps download order fixed, and
                // hashes with no pending entry are skipped.
                for (String hash : hashes) {
                    PendingResource resource = pending.get(hash);
                    if (resource == null) {
                        continue;
                    }
                    downloadResource(resource.guid, resource.path, resource.mime, false, noteGuid);
                }
            } finally {
                cursor.close();
                hashes.clear();
            }
        }

        /**
         * Starts one resource download through the account's resource downloader. The session is
         * picked by the note's share state: a single-note share uses a session for that store URL
         * and note, a public note URL uses a public-note session, and any other note uses the
         * account session. extras carries the note guid and, when set, the share or public URL.
         * Either way the row is marked cached and search indexing is started once the download
         * finishes.
         */
        private void downloadResource(String resourceGuid, String path, String mime, boolean synchronous,
                String noteGuid) throws Exception {
            initStorage();
            EvernoteSession evernoteSession = EvernoteService.getSession2(Evernote.getAppContext(), accountInfo);
            AbstractSyncSession session = evernoteSession;
            HashMap<String, Object> extras = new HashMap<>();
            NoteShareClient shareRegistry = account.getSession();
            LinkUtils.SingleNoteShare shareInfo = shareRegistry.getSingleNoteShare(noteGuid);
            if (shareInfo != null) {
                extras.put("SINGLE_NOTE_STORE_URL", shareInfo.noteStoreUrl);
                session = evernoteSession.getSingleSession(shareInfo.noteStoreUrl, shareInfo.noteGuid);
            } else {
                PublicNoteUrl url = shareRegistry.getPublicNoteUrl(noteGuid);
                if (url != null) {
                    session = evernoteSession.getSingleSessionForPublicNote(url);
                    extras.put("PUBLIC_NOTE_URL", url.getUri().toString());
                }
            }
            extras.put("note_guid", noteGuid);
            String noteResourceURL = session.getNoteResourceURL(resourceGuid);
            long startTime = System.nanoTime();
            // In the synchronous branch downloadSync must return before the row is marked cached,
            // so a thrown error leaves the row uncached.
            if (synchronous) {
                account.getResourceDownloader().downloadSync(Uri.parse(noteResourceURL), path, extras);
                System.nanoTime();
                markResourceCached(noteGuid, resourceGuid, path, mime);
                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
            } else {
                account.getResourceDownloader().downloadAsync(Uri.parse(noteResourceURL), path,
                        new DownloadListener() {
                            @Override
                            public void onDownloadEvent(Uri uri, int status, Object result, long bytes, Object[] args) {
                                System.nanoTime();
                                // Only this status code leads to marking the row cached; any other
                                // event reaching the listener is ignored, and errors while marking
                                // are logged inside the listener.
                                if (status == 20) {
                                    try {
                                        AccountNoteFileHelper.this.markResourceCached(noteGuid, resourceGuid, path,
                                                mime);
                                        SearchIndexManager.INSTANCE.startSearchIndex(true, true);
                                    } catch (Exception e) {
                                        EvernoteProvider.LOGGER.error("async download exception:", e);
                                    }
                                }
                            }
                        }, null, extras);
            }
        }

        /**
         * Downloads a non-linked resource by guid when its file is missing or its row isn't
         * cached, and keeps a dirty row's local file. The columns are read by position except
         * cached, which is looked up by name. When search indexing is enabled, a pause request is
         * queued before the blocking download and a resume request in a finally, so the resume is
         * queued even when the download throws.
         */
        private void downloadResourceIfNeeded(String resourceGuid, String path) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getNoteProvider()
                        .query(ProviderUris.Resources2.contentUri,
                                new String[]{"cached", "guid", "note_guid", "has_recognition", "reco_cached", "dirty",
                                        "mime"}, "guid=?", new String[]{resourceGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getInt(5) > 0) {
                        LOGGER.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }
                    boolean cached = cursor.getInt(cursor.getColumnIndex("cached")) > 0;
                    if (!new File(path).exists() || !cached) {
                        LOGGER.debug("Syncing resource: " + resourceGuid + "...", null);
                        getNotePath(cursor.getString(2), false, true);
                        boolean indexingEnabled = SearchIndexState.isEnabled();
                        if (indexingEnabled) {
                            Intent intent = new Intent("com.obnevio.action.PAUSE_SEARCH_INDEXING");
                            AppComponents.accountManager().attachAccount(intent, account);
                            EvernoteService.enqueueWork(intent);
                        }
                        try {
                            downloadResource(cursor.getString(1), path, cursor.getString(6), true,
                                    cursor.getString(2));
                        } finally {
                            if (indexingEnabled) {
                                Intent intent = new Intent("com.obnevio.action.RESUME_SEARCH_INDEXING");
                                AppComponents.accountManager().attachAccount(intent, account);
                                EvernoteService.enqueueWork(intent);
                            }
                        }
                    }
                } else {
                    LOGGER.error("Couldn't find resource with guid=" + resourceGuid + " in DB", null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Finds a non-linked resource by note guid and lowercase hex hash and downloads it
         * synchronously when its file is missing or its row isn't cached. Dirty rows are left
         * alone and a missing row is only logged.
         */
        private void downloadResourceByHashIfNeeded(String noteGuid, String hash, String path) throws Exception {
            Cursor cursor = null;
            try {
                cursor = account.getNoteProvider()
                        .query(ProviderUris.Resources2.contentUri, new String[]{"cached", "guid", "dirty", "mime"},
                                "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if (cursor.getInt(2) > 0) {
                        LOGGER.debug("downloadResourceIfNeeded() resource is dirty-use local", null);
                        return;
                    }
                    boolean cached = cursor.getInt(0) > 0;
                    if (!new File(path).exists() || !cached) {
                        LOGGER.debug("Syncing resource, noteguid: " + noteGuid + ", hash: " + hash + "...", null);
                        getNotePath(noteGuid, false, true);
                        downloadResource(cursor.getString(1), path, cursor.getString(3), true, noteGuid);
                    }
                } else {
                    LOGGER.error("Couldn't find resource with note guid=" + noteGuid + " hash=" + hash + " in DB",
                            null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns one URI path segment to be used as a file name component. It rejects null, any
         * slash or backslash, and "." or "..", so a joined path stays one level under its parent
         * directory; for example "ab12" passes and "../x" throws FileNotFoundException. An index
         * past the segment count throws from List.get.
         */
        private static String fileNameSegment(Uri uri, int index) throws FileNotFoundException {
            String segment = uri.getPathSegments().get(index);
            if (segment == null || segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0 || segment.equals(".")
                    || segment.equals("..")) {
                throw new FileNotFoundException("Invalid path segment in URI: " + uri);
            }
            return segment;
        }

        /**
         * ENML shortcut of getContentPathForMode with ydoc and local both false.
         */
        @NonNull
        private String getEnmlPathForMode(String mode, String guid, boolean linked) throws IOException {
            return getContentPathForMode(mode, guid, linked, false, false);
        }

        /**
         * Gives the content file path for a provider open mode. A mode containing "w" makes the
         * note directories. Only the exact mode "r" triggers a download, and only when the file is
         * absent or the database row isn't marked cached; the local ydoc file is never downloaded.
         * A failed download throws FileNotFoundException; other modes, such as "rw", return the
         * path without fetching.
         */
        @NonNull
        private String getContentPathForMode(String mode, String guid, boolean linked, boolean ydoc, boolean local)
                throws IOException {
            LOGGER.debug("Fetching the ENML path for " + guid + ", mode = " + mode + " isLinked = " + linked
                    + " isYDoc = " + ydoc, null);
            String path = getContentPath(guid, linked, mode.contains("w"), false, ydoc, local);
            boolean exists = new File(path).exists();
            boolean cached = isContentCached(guid, linked);
            LOGGER.debug("fileExists ? " + exists + ", isEnmlCached? " + cached, null);
            if (mode.equals("r") && (!exists || !cached) && (!ydoc || !local)) {
                getNotePath(guid, linked, true);
                // Linked notes go through downloadLinkedNote and others through updateNote without
                // resources; both return false instead of throwing on failure.
                if (linked ? !downloadLinkedNote(guid) : !updateNote(guid, false)) {
                    throw new FileNotFoundException("Failed to download ENML for note, guid: " + guid + ", linked: "
                            + linked);
                }
            }
            return path;
        }

        /**
         * Returns a cached HTML rendering of the note, building it from ENML when absent. The file
         * name comes from the hash of the highlight list and the scaled flag, so each combination
         * is cached apart. For example no highlights gives "[]", whose hash is 2914, so the name
         * is "note-v5-8-0-2914.html", or "note-v5-8-0-2914scaled.html" when scaled. The work runs
         * under the note's DraftManager lock.
         */
        private String getHtmlNotePath(String guid, boolean linked, List<String> highlights, boolean scaled,
                boolean contentClass, ArrayList<String> resourceHashes) throws IOException {
            Context context = Evernote.getAppContext();
            try {
                DraftManager.getInstance().lock(guid);
                List<String> terms;
                if (highlights == null) {
                    terms = new ArrayList<>();
                } else {
                    terms = highlights;
                }
                String fileName = "note-v5-8-0-" + Integer.toString(terms.toString().hashCode())
                        + (scaled ? "scaled" : "") + ".html";
                String notePath = getNotePath(guid, linked, false);
                File htmlFile = new File(notePath, fileName);
                // Writing a new rendering first deletes every file matching HTML_FILE_PATTERN, so
                // renderings for other highlights or the other scale are removed too and are
                // rebuilt on their next request.
                if (!htmlFile.exists()) {
                    File noteDirectory = new File(notePath);
                    if (noteDirectory.exists()) {
                        // remove HTML renderings of older versions
                        Pattern pattern = Pattern.compile(HTML_FILE_PATTERN);
                        File[] files = noteDirectory.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return pattern.matcher(name).find();
                            }
                        });
                        if (files != null) {
                            for (File oldFile : files) {
                                if (oldFile != null) {
                                    LOGGER.debug("deleting old version file=" + oldFile.getName(), null);
                                    oldFile.delete();
                                }
                            }
                        }
                    }
                    // cleanDraft is true, so getContentPath may delete a draft folder that has no
                    // pending changes before the ENML file is read.
                    File enmlFile = new File(getEnmlPath(guid, linked, false, true));
                    if (!enmlFile.isFile() || !enmlFile.canRead()) {
                        throw new FileNotFoundException("ENML file at: " + enmlFile + " does not exist.");
                    }
                    SQLiteOpenHelper helper = account.getDatabaseHelper();
                    ArrayList<DraftResource> resources = new ArrayList<>();
                    Cursor cursor;
                    // The resources are read straight from the database tables, not through the
                    // provider, and each row becomes a DraftResource that the renderer's resolver
                    // uses for embedded media.
                    if (linked) {
                        cursor = helper.getWritableDatabase()
                                .query("linked_resources", null, "note_guid= ?", new String[]{guid}, null, null,
                                        null);
                    } else {
                        cursor = helper.getWritableDatabase()
                                .query("resources", null, "note_guid=?", new String[]{guid}, null, null, null);
                    }
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    resources.add(new DraftResource(cursor, linked));
                                    cursor.moveToNext();
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    Writer writer = null;
                    try {
                        EnmlConverter converter = new EnmlConverter();
                        NoteRenderer handler;
                        if (scaled) {
                            handler = new ImageResourceRenderer(new ResourceResolver(context, resources, linked,
                                    account), new AttachmentIcons(context), SCALED_IMAGE_SIZE);
                        } else {
                            handler = new NoteRenderer(new ResourceResolver(context, resources, linked,
                                    account), new AttachmentIcons(context));
                        }
                        // The writer's buffer follows the ENML size plus 30%, capped at 64 KiB.
                        // For example 10,000 bytes gives 13,000, 100,000 bytes gives 130,000 and
                        // is capped to 65,536, and an empty file gives 0, which also falls back to
                        // 65,536.
                        int estimatedSize = (int) (enmlFile.length() * 1.3F);
                        int bufferSize = estimatedSize < 65536 && estimatedSize != 0 ? estimatedSize : 65536;
                        writer = new BufferedWriter(new FileWriter(htmlFile), bufferSize);
                        // The style sheet read from the raw resources is written first and the
                        // closing tags last, so the converter output ends up between them.
                        if (!contentClass) {
                            writer.append(ErrorReporter.readRawResource(context, R.raw.note_style));
                        } else {
                            writer.append(ErrorReporter.readRawResource(context, R.raw.note_style_content_class));
                        }
                        // Highlights must be set on the converter before convert runs, because
                        // they are applied during that pass.
                        if (terms.size() > 0) {
                            converter.setHighlights(enmlFile, terms);
                        }
                        converter.convert(enmlFile, handler, writer);
                        // The renderer gathers the hashes of the resources it referenced; the
                        // caller passes them on to downloadMissingResources.
                        if (resourceHashes != null) {
                            resourceHashes.addAll(handler.getResourceHashes());
                        }
                        writer.append("</body></html>");
                        writer.flush();
                        writer.close();
                        writer = null;
                    } catch (Exception e) {
                        LOGGER.error("getHTMLNote()::error in generating HTML file", e);
                        htmlFile.delete();
                        throw new IOException();
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                return htmlFile.getAbsolutePath();
            } finally {
                DraftManager.getInstance().unlock(guid);
            }
        }

        /**
         * Reads the cached flag of the note or linked note row; a missing row counts as not
         * cached, which makes callers download the note.
         */
        private boolean isContentCached(String guid, boolean linked) throws IOException {
            Cursor cursor = null;
            try {
                SQLiteOpenHelper helper = account.getDatabaseHelper();
                cursor = linked
                        ? ProviderQuery
                        .from("linked_notes").select("cached").where("guid=?").withArgs(guid)
                        .execute(helper.getWritableDatabase())
                        : ProviderQuery
                        .from("notes").select("cached").where("guid=?").withArgs(guid)
                        .execute(helper.getWritableDatabase());
                if (cursor == null || !cursor.moveToFirst()) {
                    return false;
                }
                return cursor.getInt(0) > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Downloads ENML, or for ydoc the RTE content, into a temp file under the user root and
         * then replaces the content file with it. When cached is true and the file exists, it does
         * nothing. On an exception the temp stream is closed and the temp file removed, and the
         * exception is rethrown.
         */
        private void downloadContentFile(String guid, AbstractSyncSession session, boolean linked, boolean cached,
                boolean ydoc) throws Exception {
            // openStream is set only while the temp stream is open, so the catch block closes it
            // only when it is still open.
            FileOutputStream openStream = null;
            File tempFile = null;
            try {
                String path = ydoc ? getYDocDirectory(guid, linked, true) + "/remote_content.ydoc"
                        : getNotePath(guid, linked, true) + "/content.enml";
                File contentFile = new File(path);
                // A cached row whose file is missing still falls through to a fresh download.
                if (cached) {
                    if (contentFile.exists()) {
                        EvernoteProvider.LOGGER.debug("Content file is cached: " + guid, null);
                        return;
                    }
                    EvernoteProvider.LOGGER.debug("Content marked as cached, but file missing: " + guid, null);
                }
                initStorage();
                // The temp file goes in the account media directory with a millisecond timestamp,
                // for example "/tmp_enml_" followed by the current time, so that the rename below
                // stays on the same storage.
                String tempPath = AppComponents.file().getMediaPath(accountInfo.getAccountType(), false)
                        + (ydoc ? "/tmp_ydoc_" : "/tmp_enml_") + System.currentTimeMillis();
                tempFile = new File(tempPath);
                FileOutputStream fileStream = new FileOutputStream(tempFile);
                openStream = fileStream;
                BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
                if (ydoc) {
                    NoteContentRequest request = new NoteContentRequest();
                    request.setGuid(guid);
                    request.setIncludeRteContent(true);
                    NoteContentResult result = session.getSyncConnection().getClient()
                            .getNoteWithResultSpec(session.getAuthenticationToken(), request);
                    if (result != null && result.getRteContent() != null) {
                        // The RTE content is stored Base64 encoded; if the result has none, only a
                        // log line is written and the file stays empty.
                        bufferedStream.write(Base64.encode(result.getRteContent(), 0));
                    } else {
                        EvernoteProvider.LOGGER.info("Get rte content error.", null);
                    }
                } else {
                    session.readNoteContent(guid, bufferedStream);
                }
                bufferedStream.flush();
                fileStream.getFD().sync();
                fileStream.close();
                openStream = null;
                // The old content file is deleted first so that the temp file can take its name; a
                // failed rename throws, and the catch then removes the temp file.
                boolean deleted = contentFile.delete();
                EvernoteProvider.LOGGER.info("Deleted old content:" + deleted, null);
                if (!tempFile.renameTo(contentFile)) {
                    throw new IOException("Failed to rename temp to final file");
                }
                EvernoteProvider.LOGGER.debug("Download content: wrote content file: " + contentFile.getPath(), null);
            } catch (Exception e) {
                if (openStream != null) {
                    try {
                        openStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                if (tempFile != null) {
                    FileUtils.deleteFile(tempFile);
                }
                throw e;
            }
        }

        /**
         * Stores one snippet for the note guid: it updates the existing row and inserts a new one
         * with usn 0 only when no row was updated. A null snippet stores nothing.
         */
        private void saveSnippet(String guid, String snippet) {
            if (snippet == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("snippet", snippet);
            Timer writer = account.getTimer();
            Uri snippetsUri = ProviderUris.Snippets.snippetsUri;
            if (writer.update(snippetsUri, values, "note_guid=?", new String[]{guid}) == 0) {
                values.put("note_guid", guid);
                values.put("usn", Integer.valueOf(0));
                account.getTimer().insert(snippetsUri, values);
            }
        }

        /**
         * Null values in the map are stored as empty strings, so every returned guid gets a
         * snippet row.
         */
        private void saveSnippets(Map<String, String> snippets, boolean linked) {
            if (snippets == null) {
                return;
            }
            for (Map.Entry<String, String> entry : snippets.entrySet()) {
                String snippet = entry.getValue() == null ? "" : entry.getValue();
                saveSnippet(entry.getKey(), snippet);
                LOGGER.debug("Downloaded snippets for " + (linked ? "linked " : "") + "guid=" + entry.getKey(), null);
            }
        }

        /**
         * Always the note directory path, never the draft folder; create decides whether the
         * directories are made.
         */
        @Override
        public String getResourcePath(String noteGuid, String hash, boolean linked, boolean create)
                throws FileNotFoundException {
            return getNotePath(noteGuid, linked, create) + "/" + toResourceFileName(hash);
        }

        /**
         * Opening in mode "r" may download the note first, so this can block on the network and
         * throws FileNotFoundException when that download fails.
         */
        @Override
        public InputStream openEnmlStream(String guid, boolean linked) throws IOException {
            String path = getContentPathForMode("r", guid, linked, false, false);
            return new FileInputStream(path);
        }

        /**
         * The note directory is created, but the local comment file itself is never downloaded
         * here, so a missing file gives FileNotFoundException from the stream constructor.
         */
        @Override
        public InputStream openLocalCommentStream(String guid, boolean linked) throws IOException {
            String path = getNotePath(guid, linked, true) + "/ydoc/" + "local_comment.ydoc";
            return new FileInputStream(path);
        }

        /**
         * With local true the local ydoc file is opened as it is; with local false the remote ydoc
         * may be downloaded first.
         */
        @Override
        public InputStream openYDocStream(String guid, boolean linked, boolean local) throws IOException {
            String path = getContentPathForMode("r", guid, linked, true, local);
            return new FileInputStream(path);
        }

        /**
         * Writes cached=1 to the resources row straight through the database, not through the
         * provider. Observers of the resources URI are notified only when a row changed and this
         * account is the current one. A notification with a fixed id is cancelled whether or not
         * anything was updated.
         */
        @Override
        public void markResourceCached(String noteGuid, String resourceGuid, String path, String mime) {
            SQLiteDatabase writableDatabase;
            try {
                writableDatabase = account.getDatabaseHelper().getWritableDatabase();
            } catch (IOException e) {
                LOGGER.error("failed to get database", e);
                return;
            }
            ContentValues values = new ContentValues();
            values.put("cached", Boolean.TRUE);
            int providerVersion = ProviderState.version;
            int updated = writableDatabase.update("resources", values, "guid=?", new String[]{resourceGuid});
            Context context = Evernote.getAppContext();
            if (updated > 0 && account.equals(AppComponents.accountManager().getAccount())) {
                context.getContentResolver().notifyChange(ProviderUris.Resources2.contentUri, null);
            }
            NotificationUtil.cancelNotification(context, 6);
        }

        @Override
        @WorkerThread
        public void downloadNote(Context context, String noteGuid, String linkedNotebookGuid, boolean linked)
                throws Exception {
            // Linked notes need the linked notebook row: with no notebook guid, it is found by a
            // subquery on linked_notes; otherwise it is matched by guid. A missing notebook throws
            // with the localized unknown-notebook text.
            if (linked) {
                ProviderQuery.Builder notebookQuery = ProviderQuery
                        .from(ProviderUris.LinkedNotebooks.linkedNotebooksUri).select(SyncService.LINKED_NOTEBOOK_PROJECTION);
                if (linkedNotebookGuid == null) {
                    notebookQuery
                            .where("guid=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)")
                            .withArgs(noteGuid);
                } else {
                    notebookQuery.whereEquals("guid", linkedNotebookGuid);
                }
                UserResult linkedNotebook = notebookQuery.forAccount(account)
                        .convert(SyncService.LINKED_NOTEBOOK_CONVERTER).first();
                if (linkedNotebook == null) {
                    throw new Exception(context.getString(R.string.unknown_notebook));
                }
                UserStoreConnection connection = null;
                try {
                    AbstractSyncSession linkedNotebookSession = EvernoteService.getSession2(context, accountInfo)
                            .getLinkedNotebookSession(context, linkedNotebook);
                    connection = linkedNotebookSession.getSyncConnection();
                    Note note = linkedNotebookSession.getNote(connection, noteGuid, false, false, false, false);
                    // Sharing restrictions are fetched and awaited before the note is saved, since
                    // saveLinkedNotes stores them with the note.
                    SharingRestrictions restrictions = NotePermissionHelper
                            .getNotebookRestrictions(account, linkedNotebook.getGuid()).blockingGet();
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(note);
                    NoteDbHelper.saveLinkedNotes(account, notes, linkedNotebook.getGuid(), linkedNotebookSession,
                            restrictions, true);
                    LOGGER.debug("Downloaded linked note: " + noteGuid, null);
                } catch (Exception e) {
                    LOGGER.error("downloadLinkedNote::Failed to download linked note, guid: " + noteGuid, e);
                    throw e;
                } finally {
                    if (connection != null) {
                        connection.release();
                    }
                }
                return;
            }
            // The non-linked path pauses search indexing when enabled and queues the resume in
            // finally; indexingEnabled starts false so a failure before the check queues no
            // resume.
            UserStoreConnection connection = null;
            boolean indexingEnabled = false;
            try {
                indexingEnabled = SearchIndexState.isEnabled();
                if (indexingEnabled) {
                    Intent intent = new Intent("com.obnevio.action.PAUSE_SEARCH_INDEXING");
                    AppComponents.accountManager().attachAccount(intent, account);
                    EvernoteService.enqueueWork(intent);
                }
                EvernoteSession evernoteSession = EvernoteService.getSession2(context, account.getInfo());
                connection = evernoteSession.getSyncConnection();
                Note note = evernoteSession.getNote(connection, noteGuid, false, false, false, false);
                NoteDbHelper.saveNote(account, note, evernoteSession, connection);
                LOGGER.debug("Downloaded note: " + noteGuid, null);
            } catch (Exception e) {
                LOGGER.error("Failed to download note, guid: " + noteGuid, e);
                throw e;
            } finally {
                if (connection != null) {
                    connection.release();
                }
                if (indexingEnabled) {
                    Intent intent = new Intent("com.obnevio.action.RESUME_SEARCH_INDEXING");
                    AppComponents.accountManager().attachAccount(intent, account);
                    EvernoteService.enqueueWork(intent);
                }
            }
        }

        /**
         * Takes the snippet from the UI helper's lookup and stores it; a null result is returned
         * without touching the database.
         */
        @Override
        public String refreshSnippet(String guid, boolean linked) {
            String snippet = account.getUiHelper().findSnippetByGuid(guid, linked);
            if (snippet != null) {
                saveSnippet(guid, snippet);
            }
            return snippet;
        }

        /**
         * Picks the content file of a note. For ydoc it is the local or remote file in the ydoc
         * folder. For ENML the draft copy wins when it exists and the note is dirty or
         * DraftManager reports the guid locked; otherwise, with cleanDraft, the draft folder is
         * deleted. Errors in that check are logged and the main content.enml path is returned.
         */
        @NonNull
        public String getContentPath(String guid, boolean linked, boolean create, boolean cleanDraft, boolean ydoc,
                boolean local) throws FileNotFoundException {
            String notePath = getNotePath(guid, linked, create);
            if (ydoc) {
                return notePath + "/ydoc/" + (local ? "local_content.ydoc" : "remote_content.ydoc");
            }
            if (new File(notePath + "/draft/content.enml").exists()) {
                try {
                    DraftManager.getInstance().lock(guid);
                    boolean hasLocalChanges = account.getUiHelper().isDirty(guid, linked);
                    boolean locked = DraftManager.getInstance().isLocked(guid);
                    if (hasLocalChanges || locked) {
                        return notePath + "/draft/content.enml";
                    }
                    if (cleanDraft) {
                        FileUtils.deleteDirectory(notePath + "/draft");
                    }
                } catch (Throwable t) {
                    LOGGER.logError(t, null);
                } finally {
                    // The unlock has its own try so that a failure there is logged and doesn't
                    // replace the chosen path.
                    try {
                        DraftManager.getInstance().unlock(guid);
                    } catch (Throwable t) {
                        LOGGER.logError(t, null);
                    }
                }
            }
            return notePath + "/content.enml";
        }

        /**
         * Downloads content for the note at the cursor's current row, which must use
         * NOTE_CONTENT_PROJECTION. A non-empty linkedNotebookGuid marks the note as linked. After
         * writing the file it marks the row cached, stores a snippet, sends a content-done sync
         * event, refreshes reminder notifications and restarts search indexing. On failure it
         * logs, requests a sync if a linked notebook was revoked, and rethrows.
         */
        @Override
        public void downloadContent(Cursor cursor, AbstractSyncSession session, String linkedNotebookGuid,
                String eventTag, int eventCode) throws Exception {
            String noteGuid = cursor.getString(0);
            boolean linked = !TextUtils.isEmpty(linkedNotebookGuid);
            String notebookGuid = null;
            try {
                String title = cursor.getString(4);
                int usn = cursor.getInt(1);
                int contentLength = cursor.getInt(3);
                EvernoteProvider.LOGGER.debug("Syncing " + (linked ? "linked " : "") + "note content: " + noteGuid
                        + " of length: " + contentLength, null);
                boolean cached = cursor.getInt(2) == 1;
                boolean isRte;
                // A failure to read the content class is treated as a plain ENML note.
                try {
                    isRte = TextUtils.equals(account.getUiHelper().getContentClass(noteGuid, linked),
                            ContentClasses.RTE_CLASS.getName());
                } catch (Exception e) {
                    EvernoteProvider.LOGGER.debug("FileHelper::downloadContent() judge is rte note got an exception: "
                            + e, null);
                    isRte = false;
                }
                downloadContentFile(noteGuid, session, linked, cached, isRte);
                if (isRte) {
                    // RTE notes also need the ENML content on disk
                    boolean exists;
                    try {
                        // If the existence check itself fails, the ENML file is treated as present
                        // and no second download is made.
                        String enmlPath = getContentPath(noteGuid, linked, true, false, false, false);
                        exists = new File(enmlPath).exists();
                    } catch (Exception e) {
                        EvernoteProvider.LOGGER.debug(
                                "FileHelper::downloadContent() judge enml file exist got an exception: " + e, null);
                        exists = true;
                    }
                    if (!exists) {
                        downloadContentFile(noteGuid, session, linked, cached, false);
                    }
                }
                // The note lock is taken only here, after the files are written, and the outer
                // finally releases it.
                DraftManager.getInstance().lock(noteGuid);
                Reminder reminder = new Reminder(cursor.getLong(5), cursor.getLong(6), cursor.getLong(7));
                try {
                    // The notebook guid is locked in UpdateGuidManager while the row is marked
                    // cached and the event is sent; for a linked note the linked notebook guid is
                    // used, otherwise the note's notebook is looked up.
                    if (linkedNotebookGuid != null) {
                        UpdateGuidManager.getInstance().lock(linkedNotebookGuid);
                    } else {
                        notebookGuid = account.getUiHelper().getNotebookGuidForNote(noteGuid);
                        UpdateGuidManager.getInstance().lock(notebookGuid);
                    }
                    ContentValues values = new ContentValues();
                    values.put("cached", Boolean.TRUE);
                    Uri uri = linked ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri;
                    account.getTimer().update(uri, values, "guid=?", new String[]{noteGuid});
                    saveSnippet(noteGuid, account.getUiHelper().findSnippetByGuid(noteGuid, linked));
                    // The event reports progress as position plus one over the cursor count; for
                    // example the third row of five reports 3 of 5.
                    SyncService.sendEvent(new SyncEvent.ContentDone(account, noteGuid, usn,
                            cursor.getPosition() + 1, cursor.getCount(), title, notebookGuid, eventTag,
                            linked ? linkedNotebookGuid : null, eventCode), true);
                } finally {
                    if (linkedNotebookGuid != null) {
                        UpdateGuidManager.getInstance().unlock(linkedNotebookGuid);
                    } else if (notebookGuid != null) {
                        UpdateGuidManager.getInstance().unlock(notebookGuid);
                    }
                }
                // Reminder notifications are refreshed only for notes with a due date, after the
                // locks are released.
                if (reminder.hasDueDate()) {
                    NotificationUtil.updateReminderNotification(account, noteGuid, null, reminder.dueDate);
                }
                SearchIndexManager.INSTANCE.startSearchIndex(true, true);
            } catch (Exception e) {
                if (linked) {
                    if (SyncService.isLinkedNotebookRevoked(e)) {
                        EvernoteProvider.LOGGER.warn("Linked notebook, " + linkedNotebookGuid + " is no longer shared",
                                e);
                        SyncService.requestSync(Evernote.getAppContext(), null,
                                "linked notebook revoked(2)," + NoteFileHelper.class.getName());
                    } else {
                        EvernoteProvider.LOGGER.warn("Error reading linked note content", e);
                    }
                } else {
                    EvernoteProvider.LOGGER.warn("Error reading note content", e);
                }
                throw e;
            } finally {
                DraftManager.getInstance().unlock(noteGuid);
            }
        }

        /**
         * Brings one linked note up to date and downloads its content. It returns false when no
         * linked notebook is known or on any error. The database is updated only when the server
         * USN is greater than the local one, but content is downloaded in every successful case.
         * On failure a revoked notebook triggers a sync request; any other error sends an ordered
         * SYNC_ERROR broadcast with the exception class and message.
         */
        @Override
        public boolean downloadLinkedNote(String guid) {
            Context context = Evernote.getAppContext();
            UserStoreConnection connection = null;
            UserResult linkedNotebook = null;
            try {
                EvernoteSession evernoteSession = EvernoteService.getSession2(context, accountInfo);
                linkedNotebook = account.getNoteProvider().loadLinkedNotebookGuid(guid);
                if (linkedNotebook == null) {
                    EvernoteProvider.LOGGER.debug("Null linked notebook for note: " + guid, null);
                    return false;
                }
                AbstractSyncSession linkedNotebookSession =
                        evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                connection = linkedNotebookSession.getSyncConnection();
                Note note = linkedNotebookSession.getNote(connection, guid, false, false, false, false);
                SharingRestrictions restrictions = NotePermissionHelper
                        .getNotebookRestrictions(account, linkedNotebook.getGuid()).blockingGet();
                if (note.getUpdateSequenceNum() > account.getUiHelper().latestUsn(guid, true)) {
                    NoteDbHelper.updateLinkedNote(context, account, guid, note, false, false, linkedNotebook.getGuid(),
                            linkedNotebookSession, restrictions, 0, false);
                }
                EvernoteProvider.LOGGER.debug("Updated linked note: " + guid, null);
                downloadLinkedNoteContent(guid, note.isActive(), linkedNotebook);
                return true;
            } catch (Exception e) {
                AppLogger logger = EvernoteProvider.LOGGER;
                logger.error("downloadLinkedNote::Failed to download linked note, guid: " + guid, e);
                String notebookGuid = linkedNotebook != null ? linkedNotebook.getGuid() : null;
                logger.info("Linked notebook, " + notebookGuid + " is no longer shared.", e);
                if (SyncService.isLinkedNotebookRevoked(e)) {
                    SyncService.requestSync(Evernote.getAppContext(), null,
                            "linked notebook revoked," + EvernoteProvider.class.getName());
                } else {
                    Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                    intent.putExtra("type", e.getClass().getName());
                    intent.putExtra("message", e.getMessage());
                    EvernoteBroadcasts.sendOrderedEvernoteBroadcast(context, intent);
                }
                return false;
            } finally {
                if (connection != null) {
                    connection.release();
                }
            }
        }

        /**
         * Loads the note row from the active or inactive linked-notes URI, chosen by the active
         * flag, and passes the first row to downloadContent with a linked notebook session, no
         * event tag and code -1. No row means nothing happens.
         */
        @Override
        public void downloadLinkedNoteContent(String guid, boolean active, UserResult linkedNotebook)
                throws Exception {
            Cursor cursor = account.getNoteProvider()
                    .query(ProviderUris.selectNotesUri(!active, true), NOTE_CONTENT_PROJECTION, "guid=?",
                            new String[]{guid}, null);
            if (cursor == null) {
                return;
            }
            try {
                if (cursor.moveToFirst()) {
                    downloadContent(cursor, EvernoteService.getSession2(Evernote.getAppContext(), accountInfo)
                                    .getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebook),
                            linkedNotebook.getGuid(), null, -1);
                }
            } finally {
                cursor.close();
            }
        }

        /**
         * Fetches recognition data of a linked resource, found by note guid and lowercase hex
         * hash, into path. If the lookup fails or finds no row, the method returns without writing
         * anything. Errors after the file has been opened delete the partial file and are
         * rethrown; the stream is closed in finally.
         */
        @Override
        public void downloadLinkedRecoData(String noteGuid, String hash, String path) throws Exception {
            LOGGER.debug("downloadLinkedRecoData()::noteGuid=" + noteGuid + "::file=" + path, null);
            Context context = Evernote.getAppContext();
            initStorage();
            String resourceGuid = null;
            Cursor cursor = null;
            try {
                cursor = account.getNoteProvider()
                        .query(ProviderUris.LinkedResources.contentUri, new String[]{"guid"},
                                "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    resourceGuid = cursor.getString(0);
                }
            } catch (Exception e) {
                // an unreadable lookup is treated as a missing resource
                resourceGuid = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (resourceGuid == null) {
                return;
            }
            EvernoteSession evernoteSession = EvernoteService.getSession2(context, accountInfo);
            UserResult linkedNotebook = account.getNoteProvider().loadLinkedNotebookGuid(noteGuid);
            if (linkedNotebook == null) {
                throw new IOException("Cannot find linked notebook for note, guid: " + noteGuid);
            }
            FileOutputStream outputStream = null;
            UserStoreConnection connection = null;
            try {
                // Creates the note directory so that the output stream can be opened at path.
                getNotePath(noteGuid, true, true);
                outputStream = new FileOutputStream(path);
                AbstractSyncSession linkedNotebookSession =
                        evernoteSession.getLinkedNotebookSession(context, linkedNotebook);
                connection = linkedNotebookSession.getSyncConnection();
                outputStream.write(linkedNotebookSession.getResourceRecognition(connection, resourceGuid));
                LOGGER.info("downloadedLinkedRecoData()::" + path, null);
            } catch (Exception e) {
                LOGGER.error("Linked notebook, " + linkedNotebook.getGuid() + " is no longer shared.", e);
                if (outputStream != null) {
                    new File(path).delete();
                }
                throw e;
            } finally {
                if (connection != null) {
                    connection.release();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }

        /**
         * Asks the linked notebook's note store for snippets of the given guids with 200 as the
         * length argument, releases the connection, then stores the results as linked snippets. An
         * exception leaves the database unchanged.
         */
        @Override
        public Map<String, String> downloadLinkedSnippets(UserResult linkedNotebook, List<String> guids)
                throws Exception {
            Context context = Evernote.getAppContext();
            AbstractSyncSession linkedNotebookSession = EvernoteService.getSession2(context, accountInfo)
                    .getLinkedNotebookSession(context, linkedNotebook);
            ConnectionHandle syncConnection = linkedNotebookSession.getSyncConnection();
            Map<String, String> snippets;
            try {
                snippets = ((NoteStoreClient) syncConnection.getClient())
                        .getNoteSnippets(linkedNotebookSession.getAuthenticationToken(), guids, 200);
            } finally {
                syncConnection.release();
            }
            saveSnippets(snippets, true);
            return snippets;
        }

        /**
         * Refreshes a note from the server and downloads its content, plus all resources
         * asynchronously when withResources is set. It returns true on success and false on any
         * error. Search indexing is paused when enabled and resumed in finally, and the metadata
         * is rewritten only when the server USN is greater than the local one.
         */
        @Override
        public boolean updateNote(String guid, boolean withResources) {
            Context context = Evernote.getAppContext();
            UserStoreConnection connection = null;
            AbstractSyncSession session = null;
            boolean indexingEnabled = false;
            try {
                indexingEnabled = SearchIndexState.isEnabled();
                if (indexingEnabled) {
                    Intent intent = new Intent("com.obnevio.action.PAUSE_SEARCH_INDEXING");
                    AppComponents.accountManager().attachAccount(intent, account);
                    EvernoteService.enqueueWork(intent);
                }
                session = NotePermissionHelper.getNoteSession(guid, account);
                connection = session.getSyncConnection();
                Note note = session.getNote(connection, guid, false, false, false, false);
                int updateSequenceNum = note.getUpdateSequenceNum();
                int localUsn = account.getUiHelper().latestUsn(guid, false);
                if (updateSequenceNum > localUsn) {
                    NoteDbHelper.updateNote(context, account, guid, note, false, false, true, session, connection, 0,
                            false);
                    EvernoteProvider.LOGGER.debug("Updated note: " + guid, null);
                }
                downloadNoteContent(guid, note.isActive(), session);
                if (withResources) {
                    downloadResources(guid, "", false);
                }
                return true;
            } catch (Exception e) {
                EvernoteProvider.LOGGER.error("Failed to download note, guid: " + guid, e);
                // Errors from a SessionNoteStore session are only logged; for other sessions the
                // error is reported only if the guid is in the regular notes table, where auth
                // errors are handled and an ordered SYNC_ERROR broadcast is sent.
                if (session instanceof SessionNoteStore) {
                    return false;
                }
                // report the error only when the note is a regular local note
                Cursor cursor = null;
                try {
                    cursor = account.getNoteProvider()
                            .query(ProviderUris.Notes.notesUri, null, "guid =? ", new String[]{guid}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        SyncService.handleAuthError(context, account, e);
                        Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                        intent.putExtra("type", e.getClass().getName());
                        intent.putExtra("message", e.getMessage());
                        EvernoteBroadcasts.sendOrderedEvernoteBroadcast(context, intent);
                    }
                } catch (Exception queryError) {
                    EvernoteProvider.LOGGER.error("couldn't double check note type on auth error", queryError);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return false;
            } finally {
                if (connection != null) {
                    connection.release();
                }
                if (indexingEnabled) {
                    Intent intent = new Intent("com.obnevio.action.RESUME_SEARCH_INDEXING");
                    AppComponents.accountManager().attachAccount(intent, account);
                    EvernoteService.enqueueWork(intent);
                }
            }
        }

        /**
         * Runs content download for one note under its DraftManager lock, reading the row from the
         * active or inactive notes URI with the guid appended. downloadContent takes the same lock
         * again inside.
         */
        @Override
        public void downloadNoteContent(String guid, boolean active, AbstractSyncSession session) throws Exception {
            try {
                DraftManager.getInstance().lock(guid);
                Cursor cursor = account.getNoteProvider()
                        .query(Uri.withAppendedPath(ProviderUris.selectNotesUri(!active, false), guid),
                                NOTE_CONTENT_PROJECTION, "guid=?", new String[]{guid}, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            downloadContent(cursor, session, null, null, -1);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } finally {
                DraftManager.getInstance().unlock(guid);
            }
        }

        /**
         * Downloads a resource's recognition, alternate data or search text into a temp file,
         * marks reco_cached on the row, and moves the temp file onto destination under the note
         * lock. A resource that can't be found, or a failed lookup, returns without work. Read
         * errors delete the temp file and are rethrown, while a failed move only deletes the
         * destination.
         */
        @Override
        public void downloadRecoData(Context context, String noteGuid, String hash, File destination)
                throws Exception {
            EvernoteProvider.LOGGER.debug("downloadRecoData()::noteGuid=" + noteGuid + "::destination=" + destination,
                    null);
            initStorage();
            ResourceType type = ResourceType.NONE;
            String resourceGuid = null;
            Cursor cursor = null;
            try {
                cursor = account.getNoteProvider()
                        .query(ProviderUris.Resources2.contentUri,
                                new String[]{"guid", "mime", "has_recognition", "length"},
                                "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    resourceGuid = cursor.getString(0);
                    type = ResourceType.Companion.fromValue(cursor.getInt(2));
                }
            } catch (Exception e) {
                // a failed lookup leaves the resource unresolved or untyped
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (resourceGuid == null) {
                return;
            }
            // The resource type decides whether to fetch. For example IMAGE always proceeds,
            // ALTERNATE_DATA proceeds only while search indexing is enabled, and NONE is skipped.
            if (type != ResourceType.NONE
                    && (type != ResourceType.ALTERNATE_DATA && type != ResourceType.DOCUMENT_SEARCH_STRING
                    || SearchIndexState.isEnabled())) {
                // Document search text also needs the document search feature for this account;
                // without it the method returns before any file is created.
                if (!AppComponents.features().isEnabled(FeatureFlags.Feature.DOCUMENT_PDF_SEARCH, account)
                        && type == ResourceType.DOCUMENT_SEARCH_STRING) {
                    EvernoteProvider.LOGGER.debug("downloadRecoData()::free user, skipping document search", null);
                    return;
                }
                File tempFile = TempFileHelper.createTempFile();
                FileOutputStream fileStream = null;
                BufferedOutputStream bufferedStream = null;
                UserStoreConnection connection = null;
                boolean deleteTempFile = false;
                try {
                    getNotePath(noteGuid, false, true);
                    fileStream = new FileOutputStream(tempFile);
                    EvernoteSession evernoteSession = EvernoteService.getSession2(context, accountInfo);
                    AbstractSyncSession session = evernoteSession;
                    AbstractSyncSession singleSessionWithNoteIfSingleNoteShare =
                            evernoteSession.getSingleSessionWithNoteIfSingleNoteShare(noteGuid);
                    if (singleSessionWithNoteIfSingleNoteShare != null) {
                        session = singleSessionWithNoteIfSingleNoteShare;
                    }
                    connection = session.getSyncConnection();
                    // Each type uses its own session call: recognition and search text come back
                    // as byte arrays, and alternate data is streamed through a buffer that the
                    // finally block flushes.
                    switch (type) {
                        case IMAGE:
                            fileStream.write(session.getResourceRecognition(connection, resourceGuid));
                            break;
                        case ALTERNATE_DATA:
                            bufferedStream = new BufferedOutputStream(fileStream);
                            session.readResourceAltData(resourceGuid, bufferedStream);
                            break;
                        case DOCUMENT_SEARCH_STRING:
                            fileStream.write(session.getResourceSearchText(connection, resourceGuid));
                            break;
                        default:
                            return;
                    }
                    ContentValues values = new ContentValues();
                    values.put("reco_cached", Boolean.TRUE);
                    account.getTimer().update(ProviderUris.Resources2.contentUri, values, "guid =?",
                            new String[]{resourceGuid});
                    EvernoteProvider.LOGGER.info("downloadedRecoData()::" + destination, null);
                } catch (Exception e) {
                    EvernoteProvider.LOGGER.error("downloadRecoData()::error=", e);
                    deleteTempFile = true;
                    throw e;
                } finally {
                    if (connection != null) {
                        connection.release();
                    }
                    if (fileStream != null) {
                        if (bufferedStream != null) {
                            bufferedStream.flush();
                        }
                        fileStream.getFD().sync();
                        fileStream.close();
                    }
                    if (deleteTempFile) {
                        FileUtils.deleteFile(tempFile);
                    }
                }
                try {
                    DraftManager.getInstance().lock(noteGuid);
                    FileUtils.moveFile(tempFile, destination);
                } catch (Exception e) {
                    FileUtils.deleteFile(destination);
                } finally {
                    DraftManager.getInstance().unlock(noteGuid);
                }
                return;
            }
            EvernoteProvider.LOGGER.debug("downloadRecoData()::skipping this res", null);
        }

        /**
         * Same as downloadLinkedSnippets, but for the account's own notes through the main
         * session, and the results are stored as non-linked snippets.
         */
        @Override
        public Map<String, String> downloadSnippets(List<String> guids) throws Exception {
            EvernoteSession evernoteSession = EvernoteService.getSession2(Evernote.getAppContext(), accountInfo);
            ConnectionHandle syncConnection = evernoteSession.getSyncConnection();
            Map<String, String> snippets;
            try {
                snippets = ((NoteStoreClient) syncConnection.getClient())
                        .getNoteSnippets(evernoteSession.getAuthenticationToken(), guids, 200);
            } finally {
                syncConnection.release();
            }
            saveSnippets(snippets, false);
            return snippets;
        }

        @Override
        @NonNull
        public String getEnmlPath(String guid, boolean linked, boolean create, boolean cleanDraft)
                throws FileNotFoundException {
            return getContentPath(guid, linked, create, cleanDraft, false, false);
        }

        /**
         * Returns "<note path>/draft"; with create, it also makes the note and draft directories
         * and ignores mkdirs results.
         */
        @Override
        public String getDraftDirectory(String guid, boolean linked, boolean create) throws FileNotFoundException {
            String draftPath = getNotePath(guid, linked, create) + "/draft";
            if (create) {
                File directory = new File(draftPath);
                if (!directory.isDirectory()) {
                    directory.mkdirs();
                }
            }
            return draftPath;
        }

        /**
         * Builds "<media path>[/linked]/notes/<first three chars of guid>/<guid>", so notes are
         * spread over folders by guid prefix. For example guid "abcdef" for a linked note gives
         * ".../linked/notes/abc/abcdef". The guid must have at least three characters or substring
         * throws. With create, both levels are made, and a failure making the note folder is only
         * logged.
         */
        @Override
        @NonNull
        public String getNotePath(String guid, boolean linked, boolean create) throws FileNotFoundException {
            int userId = accountInfo.getAccountType();
            String notesRoot = AppComponents.file().getMediaPath(userId, false) + (linked ? "/linked" : "")
                    + "/notes";
            if (create) {
                File directory = new File(notesRoot);
                if (!directory.isDirectory()) {
                    LOGGER.info("Making notes directory " + directory, null);
                    directory.mkdirs();
                }
            }
            String notePath = notesRoot + "/" + guid.substring(0, 3) + "/" + guid;
            if (create) {
                try {
                    File directory = new File(notePath);
                    if (!directory.isDirectory()) {
                        directory.mkdirs();
                    }
                } catch (Exception e) {
                    LOGGER.info("getNotePath(): " + e.toString(), null);
                }
            }
            return notePath;
        }

        /**
         * Returns "<note path>/ydoc" and, with create, makes the directories, the same way as
         * getDraftDirectory.
         */
        @Override
        public String getYDocDirectory(String guid, boolean linked, boolean create) throws FileNotFoundException {
            String ydocPath = getNotePath(guid, linked, create) + "/ydoc";
            if (create) {
                File directory = new File(ydocPath);
                if (!directory.isDirectory()) {
                    directory.mkdirs();
                }
            }
            return ydocPath;
        }

        /**
         * Turns a provider URI and open mode into a file path, downloading missing data when the
         * mode is exactly "r". A mode containing "w" makes directories; other modes only compute
         * the path. Unknown match codes throw IllegalArgumentException. A FileNotFoundException
         * from any case is passed on, other IOExceptions are logged, and a path that ends up null
         * becomes FileNotFoundException.
         */
        @Override
        public String resolveUriPath(Uri uri, String mode) throws FileNotFoundException {
            int match = ProviderUriTable.uriMatcher.match(uri);
            Context context = Evernote.getAppContext();
            boolean createIfNeeded = mode.contains("w");
            String path = null;
            try {
                switch (match) {
                    case 1003:
                    case 13007:
                        path = getEnmlPathForMode(mode, fileNameSegment(uri, 1), match == 13007);
                        break;
                    case 1004:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1022: {
                        // Segment 4, when present, holds highlight terms split on newlines and
                        // each URL-decoded; for example "foo%20bar\nbaz" gives ["foo bar", "baz"].
                        // With four or fewer segments, the rendering has no highlights.
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = fileNameSegment(uri, 1);
                        ArrayList<String> highlights;
                        if (pathSegments.size() > 4) {
                            String encodedTerms = pathSegments.get(4);
                            highlights = new ArrayList<>();
                            String[] terms = encodedTerms.split("\n");
                            for (String term : terms) {
                                highlights.add(URLDecoder.decode(term));
                            }
                        } else {
                            highlights = null;
                        }
                        File enmlFile = new File(getEnmlPath(noteGuid, false, createIfNeeded, true));
                        if (mode.equals("r") && (!enmlFile.exists() || !isContentCached(noteGuid, false))) {
                            getNotePath(noteGuid, false, true);
                            if (!updateNote(noteGuid, false)) {
                                throw new FileNotFoundException("Failed to download ENML for note, guid: "
                                        + noteGuid);
                            }
                        }
                        try {
                            boolean scaled = match == 1007 || match == 1006;
                            boolean contentClass = match == 1022;
                            // Image resources are fetched synchronously before rendering, and
                            // resources the rendering references that are still missing are then
                            // queued asynchronously. Failures here are logged and leave path null,
                            // which ends in FileNotFoundException.
                            downloadResources(noteGuid, "mime LIKE 'image/%'", true);
                            ArrayList<String> resourceHashes = new ArrayList<>();
                            path = getHtmlNotePath(noteGuid, false, highlights, scaled, contentClass, resourceHashes);
                            downloadMissingResources(noteGuid, resourceHashes);
                        } catch (Exception e) {
                            LOGGER.logError(1004, e);
                        }
                        break;
                    }
                    case 1011: {
                        String noteGuid = fileNameSegment(uri, 1);
                        String hash = fileNameSegment(uri, 3);
                        String notePath = getNotePath(noteGuid, false, createIfNeeded);
                        String fileName = toResourceFileName(hash);
                        // A resource file in the draft folder is returned as it is, with no
                        // download, since it holds local edits.
                        if (new File(notePath + "/draft/" + fileName).exists()) {
                            path = notePath + "/draft/" + fileName;
                            break;
                        }
                        path = notePath + "/" + fileName;
                        // Write and other non-read modes return the path without downloading.
                        if (!mode.equals("r")) {
                            break;
                        }
                        try {
                            downloadResourceByHashIfNeeded(noteGuid, hash, path);
                        } catch (Exception e) {
                            // Invalid auth also raises the auth notification; every failure sends
                            // a SYNC_ERROR broadcast and ends as FileNotFoundException.
                            LOGGER.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                            if (e instanceof ParameterException
                                    && ((ParameterException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                NotificationUtil.notifyAuthError(context, account);
                            }
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    case 5001:
                    case 5002: {
                        // The resource guid comes straight from segment 1 and is used for a
                        // database lookup, not a file name, so it doesn't go through
                        // fileNameSegment.
                        String resourceGuid = uri.getPathSegments().get(1);
                        path = getResourcePathByGuid(resourceGuid, false, mode.contains("w"));
                        LOGGER.trace("####! RESOURCES_ID_DATA === " + path);
                        if (path == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (!mode.equals("r")) {
                            break;
                        }
                        try {
                            downloadResourceIfNeeded(resourceGuid, path);
                        } catch (Exception e) {
                            LOGGER.error("Failed to download resource, guid: " + resourceGuid, e);
                            if (e instanceof ParameterException
                                    && ((ParameterException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                NotificationUtil.notifyAuthError(context, account);
                            }
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    case 5004: {
                        String noteGuid = fileNameSegment(uri, 1);
                        String hash = fileNameSegment(uri, 3);
                        // Recognition files live in the note folder with the ".recodata" suffix
                        // and are downloaded only when absent.
                        path = getNotePath(noteGuid, false, createIfNeeded) + "/" + toRecoFileName(hash);
                        if (!mode.equals("r")) {
                            break;
                        }
                        File file = new File(path);
                        try {
                            if (!file.exists()) {
                                downloadRecoData(context, noteGuid, hash, file);
                            }
                        } catch (Exception e) {
                            LOGGER.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                            // An invalid-auth failure only raises the auth notification and the
                            // path is still returned; any other failure becomes
                            // FileNotFoundException.
                            if (!(e instanceof ParameterException)
                                    || ((ParameterException) e).getErrorCode() != ErrorCode.INVALID_AUTH) {
                                throw new FileNotFoundException("File:" + path);
                            }
                            NotificationUtil.notifyAuthError(context, account);
                        }
                        // The threshold is 10,485,760 bytes, that is 10 × 1024 × 1024.
                        if (file.length() >= 10485760L) {
                            // oversized files are only reported; the path is still returned
                            LOGGER.notice("Length of file=" + file.length());
                        }
                        break;
                    }
                    case 5005: {
                        String resourceGuid = uri.getPathSegments().get(1);
                        // The owning note guid is looked up so that the ink rendering below runs
                        // under that note's lock.
                        String noteGuid = ResourceHelper.getNoteGuid(account, resourceGuid, false);
                        path = getResourcePathByGuid(resourceGuid, false, createIfNeeded);
                        if (mode.equals("r")) {
                            try {
                                downloadResourceIfNeeded(resourceGuid, path);
                            } catch (Exception e) {
                                LOGGER.error("Failed to download resource guid: " + resourceGuid, e);
                                if (e instanceof ParameterException
                                        && ((ParameterException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.notifyAuthError(context, account);
                                }
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                EvernoteBroadcasts.sendOrderedEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        // This case always returns the rendered ink PNG instead of the resource
                        // file itself.
                        if (path != null) {
                            path = renderInk(noteGuid, new File(path), path).getAbsolutePath();
                        }
                        break;
                    }
                    case 13008:
                    case 13009:
                    case 13010:
                    case 13011:
                    case 13025: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = fileNameSegment(uri, 1);
                        ArrayList<String> highlights;
                        if (pathSegments.size() > 4) {
                            String encodedTerms = pathSegments.get(4);
                            highlights = new ArrayList<>();
                            String[] terms = encodedTerms.split("\n");
                            for (String term : terms) {
                                highlights.add(URLDecoder.decode(term));
                            }
                        } else {
                            highlights = null;
                        }
                        // Linked counterpart of the HTML case: the linked ENML is checked and
                        // downloaded through downloadLinkedNote, and linked image resources are
                        // fetched before rendering. Missing referenced resources are not
                        // collected, and any rendering error leaves path null.
                        File enmlFile = new File(getEnmlPath(noteGuid, true, createIfNeeded, true));
                        if (mode.equals("r") && (!enmlFile.exists() || !isContentCached(noteGuid, true))) {
                            getNotePath(noteGuid, true, true);
                            if (!downloadLinkedNote(noteGuid)) {
                                throw new FileNotFoundException("Failed to download ENML for linked note, guid: "
                                        + noteGuid);
                            }
                        }
                        try {
                            boolean scaled = match == 13011 || match == 13010;
                            boolean contentClass = match == 13025;
                            downloadLinkedResources(noteGuid, "mime LIKE 'image/%'");
                            path = getHtmlNotePath(noteGuid, true, highlights, scaled, contentClass, null);
                        } catch (Exception e) {
                            LOGGER.error("LINKED_NOTES_ID_CONTENT_HTML", e);
                            path = null;
                        }
                        break;
                    }
                    case 13017: {
                        String noteGuid = fileNameSegment(uri, 1);
                        String hash = fileNameSegment(uri, 3);
                        String notePath = getNotePath(noteGuid, true, createIfNeeded);
                        String fileName = toResourceFileName(hash);
                        // The draft copy is preferred when it exists; unlike the non-linked case,
                        // a read still goes on to the download check, which leaves dirty rows
                        // alone.
                        path = new File(notePath + "/draft/" + fileName).exists() ? notePath + "/draft/" + fileName
                                : notePath + "/" + fileName;
                        if (!mode.equals("r")) {
                            break;
                        }
                        try {
                            downloadLinkedResourceByHashIfNeeded(noteGuid, hash, path);
                        } catch (Exception e) {
                            LOGGER.error("Failed to download linked resource, noteguid: " + noteGuid + ", hash: "
                                    + hash, e);
                            if (e instanceof ParameterException
                                    && ((ParameterException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                NotificationUtil.notifyAuthError(context, account);
                            }
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    case 14001:
                    case 14002: {
                        String resourceGuid = uri.getPathSegments().get(1);
                        path = getResourcePathByGuid(resourceGuid, true, mode.contains("w"));
                        if (path == null) {
                            throw new FileNotFoundException("File is null");
                        }
                        if (!mode.equals("r")) {
                            break;
                        }
                        try {
                            downloadLinkedResourceIfNeeded(resourceGuid, path);
                        } catch (Exception e) {
                            // Unlike the other linked cases, no auth notification is raised here;
                            // the failure only sends a SYNC_ERROR broadcast and becomes
                            // FileNotFoundException.
                            LOGGER.error("Failed to download linked resource, guid: " + resourceGuid, e);
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    case 14003: {
                        String resourceGuid = uri.getPathSegments().get(1);
                        // Looks up the owning linked note so the ink rendering below runs under
                        // its DraftManager lock.
                        String noteGuid = ResourceHelper.getNoteGuid(account, resourceGuid, true);
                        path = getResourcePathByGuid(resourceGuid, true, createIfNeeded);
                        if (mode.equals("r")) {
                            try {
                                downloadLinkedResourceIfNeeded(resourceGuid, path);
                            } catch (Exception e) {
                                LOGGER.error("Failed to download resource guid: " + resourceGuid, e);
                                if (e instanceof ParameterException
                                        && ((ParameterException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                    NotificationUtil.notifyAuthError(context, account);
                                }
                                Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                                intent.putExtra("type", e.getClass().getName());
                                intent.putExtra("message", e.getMessage());
                                EvernoteBroadcasts.sendOrderedEvernoteBroadcast(context, intent);
                                throw new FileNotFoundException("File:" + path);
                            }
                        }
                        if (path != null) {
                            path = renderInk(noteGuid, new File(path), path).getAbsolutePath();
                        }
                        break;
                    }
                    case 14004: {
                        String noteGuid = fileNameSegment(uri, 1);
                        String hash = fileNameSegment(uri, 3);
                        // Linked recognition data follows the same rules as the non-linked case:
                        // fetched only when absent, with invalid auth tolerated.
                        path = getNotePath(noteGuid, true, createIfNeeded) + "/" + toRecoFileName(hash);
                        if (!mode.equals("r")) {
                            break;
                        }
                        File file = new File(path);
                        try {
                            if (!file.exists()) {
                                downloadLinkedRecoData(noteGuid, hash, path);
                            }
                        } catch (Exception e) {
                            LOGGER.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                            if (!(e instanceof ParameterException)
                                    || ((ParameterException) e).getErrorCode() != ErrorCode.INVALID_AUTH) {
                                throw new FileNotFoundException("File:" + path);
                            }
                            NotificationUtil.notifyAuthError(context, account);
                        }
                        if (file.length() >= 10485760L) {
                            // oversized files are only reported; the path is still returned
                            LOGGER.notice("Length of file=" + file.length());
                        }
                        break;
                    }
                    case 28000: {
                        List<String> pathSegments = uri.getPathSegments();
                        String noteGuid = fileNameSegment(uri, 1);
                        String hash = fileNameSegment(uri, 3);
                        // The file is stored under the note guid in segment 5, while segment 1
                        // names the note to download from, so the fetched data lands in a
                        // different folder from that note. The storage folder is always created,
                        // whatever the mode.
                        String storageNoteGuid = fileNameSegment(uri, 5);
                        LOGGER.trace("###### NOTES_ID_RESOURCES_ID_HASH ---noteGuid = " + noteGuid
                                + ",,,resGuid = ,,,resHash = " + hash + ",,,createIfNeeded = " + createIfNeeded);
                        String notePath = getNotePath(storageNoteGuid, false, true);
                        String fileName = toResourceFileName(hash);
                        if (new File(notePath + "/draft/" + fileName).exists()) {
                            path = notePath + "/draft/" + fileName;
                            break;
                        }
                        path = notePath + "/" + fileName;
                        try {
                            // Runs for every mode, not only "r", and does nothing when the file
                            // already exists.
                            downloadHistoryResourceIfNeeded(noteGuid, hash, path);
                        } catch (Exception e) {
                            LOGGER.error("Failed to download resource, noteguid: " + noteGuid + ", hash: " + hash, e);
                            if (e instanceof ParameterException
                                    && ((ParameterException) e).getErrorCode() == ErrorCode.INVALID_AUTH) {
                                NotificationUtil.notifyAuthError(context, account);
                            }
                            Intent intent = new Intent("com.obnevio.action.SYNC_ERROR");
                            intent.putExtra("type", e.getClass().getName());
                            intent.putExtra("message", e.getMessage());
                            EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);
                            throw new FileNotFoundException("File:" + path);
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            } catch (IOException e) {
                LOGGER.error("Error getting file path", e);
                if (e instanceof FileNotFoundException) {
                    throw (FileNotFoundException) e;
                }
            }
            if (path == null) {
                throw new FileNotFoundException("File is null");
            }
            return path;
        }

        /**
         * Returns the recognition file path only when the resource row, found by note guid and
         * lowercase hex hash, has a non-zero has_recognition flag; otherwise it returns null. For
         * example a flagged row with hash "ab12" gives "<note path>/ab12.recodata". It does not
         * check whether the file exists.
         */
        @Override
        @Nullable
        public String getRecoFilePath(String noteGuid, String hash, boolean linked, boolean create)
                throws FileNotFoundException {
            Cursor cursor = null;
            boolean hasRecognition = false;
            try {
                Uri uri = linked ? ProviderUris.LinkedResources.contentUri : ProviderUris.Resources2.contentUri;
                cursor = account.getNoteProvider().query(uri, new String[]{"has_recognition"},
                        "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0) {
                    hasRecognition = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (noteGuid != null && hasRecognition) {
                return getNotePath(noteGuid, linked, create) + "/" + toRecoFileName(hash);
            }
            return null;
        }

        /**
         * Resource files are named by their lowercase hex hash, for example "ab12" becomes
         * "ab12.dat".
         */
        @Override
        public String toResourceFileName(String hash) {
            return hash + ".dat";
        }

        /**
         * Chooses the draft folder whenever it exists as a directory, even if this resource has no
         * file in it; getResourcePathByGuid instead checks for the resource file itself.
         */
        @Override
        public String getResourceFilePath(String noteGuid, String hash, boolean linked, boolean create)
                throws FileNotFoundException {
            String notePath = getNotePath(noteGuid, linked, create);
            String fileName = toResourceFileName(hash);
            File draftDirectory = new File(notePath + "/draft");
            if (draftDirectory.exists() && draftDirectory.isDirectory()) {
                return notePath + "/draft/" + fileName;
            }
            return notePath + "/" + fileName;
        }

        /**
         * Finds the note guid and hash of a resource from the resources or linked-resources URI
         * with the guid appended, and returns the draft file path when that file exists, otherwise
         * the note folder path. It returns null when no row matches.
         */
        @Override
        public String getResourcePathByGuid(String resourceGuid, boolean linked, boolean create)
                throws FileNotFoundException {
            Cursor cursor = null;
            String noteGuid;
            String hash;
            if (linked) {
                try {
                    Uri uri = Uri.parse(ProviderUris.LinkedResources.contentUri + "/" + resourceGuid);
                    cursor = account.getNoteProvider().query(uri, LINKED_RESOURCE_PROJECTION, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        hash = EDAMUtil.bytesToHex(cursor.getBlob(3));
                    } else {
                        hash = null;
                        noteGuid = null;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                try {
                    Uri uri = Uri.parse(ProviderUris.Resources2.contentUri + "/" + resourceGuid);
                    cursor = account.getNoteProvider().query(uri, RESOURCE_PROJECTION, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        hash = EDAMUtil.bytesToHex(cursor.getBlob(3));
                    } else {
                        hash = null;
                        noteGuid = null;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (noteGuid == null) {
                return null;
            }
            String notePath = getNotePath(noteGuid, linked, create);
            String fileName = toResourceFileName(hash);
            if (new File(notePath + "/draft/" + fileName).exists()) {
                return notePath + "/draft/" + fileName;
            }
            return notePath + "/" + fileName;
        }

        /**
         * Same lookup as getResourcePathByGuid, but the path comes from getResourceFilePath, so
         * the draft folder is chosen when it exists, whether or not the file is in it. The context
         * argument is not read.
         */
        @Override
        public String getResourceFilePathByGuid(Context context, String resourceGuid, boolean linked, boolean create)
                throws FileNotFoundException {
            Cursor cursor = null;
            String noteGuid;
            String hash;
            if (linked) {
                try {
                    Uri uri = Uri.parse(ProviderUris.LinkedResources.contentUri + "/" + resourceGuid);
                    cursor = account.getNoteProvider().query(uri, LINKED_RESOURCE_PROJECTION, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        hash = EDAMUtil.bytesToHex(cursor.getBlob(3));
                    } else {
                        hash = null;
                        noteGuid = null;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                try {
                    Uri uri = Uri.parse(ProviderUris.Resources2.contentUri + "/" + resourceGuid);
                    cursor = account.getNoteProvider().query(uri, RESOURCE_PROJECTION, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        noteGuid = cursor.getString(2);
                        hash = EDAMUtil.bytesToHex(cursor.getBlob(3));
                    } else {
                        hash = null;
                        noteGuid = null;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (noteGuid == null) {
                return null;
            }
            return getResourceFilePath(noteGuid, hash, linked, create);
        }
    }

    /**
     * Holds what downloadMissingResources needs to start one queued download: resource guid,
     * target path and MIME type.
     */
    private static class PendingResource {

        final String guid;

        final String path;

        final String mime;

        PendingResource(String guid, String path, String mime) {
            this.guid = guid;
            this.path = path;
            this.mime = mime;
        }
    }
}
