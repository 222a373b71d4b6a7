/*
 * Receives sync requests as intents and syncs accounts on the IntentService worker thread, which
 * handles one intent at a time. The many static starters end in requestSync, which drops a request
 * when sync is switched off, blocked or nobody is logged in, and otherwise sends SyncOptions, a
 * reason and possibly an account to onHandleIntent. That method syncs the named account, or each
 * account the account manager lists, through syncAccount. syncAccount records the account in
 * activeSyncs under syncLock, so a second sync of the same account returns at once. Results go out
 * as SyncEvents on the note store's stream, which observeEvents filters by type.
 */
package com.evernote.client;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLogger;
import app.note.AccountSetting;
import app.note.Note;
import app.note.NoteList;
import app.note.UserResult;

import com.evernote.Evernote;
import com.evernote.sync.SyncEngine;
import com.evernote.util.Global;
import com.evernote.util.ThumbnailUtil;

import converter.CursorConverter;
import errors.ErrorCode;
import errors.NoteSpec;
import errors.ParameterException;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The note sync service: a sync request names its account (or every signed-in account) and why
 * it was made; the service runs each account's {@link com.evernote.sync.SyncEngine} and posts
 * the sync events that the screens follow.
 */
public class SyncService extends IntentService {
    /**
     * One logger, tagged with the class's simple name, shared by the static helpers and the
     * service instance.
     */
    public static final AppLogger LOGGER = new AppLogger(SyncService.class.getSimpleName(), null);

    /**
     * requestSync sets this action. The two extras below carry the serialized options and the
     * reason text that onHandleIntent logs.
     */
    public static final String SYNC_ACTION = "com.evernote.client.SyncService.SYNC_ACTION";
    private static final String EXTRA_OPTIONS = "sync_options";
    private static final String EXTRA_REASON = "sync_reason";

    public static final Object ACCOUNTS_LOCK = new Object();
    /**
     * Guards activeSyncs. isSyncInProgress and syncAccount take it around every read and change of
     * that list in this class.
     */
    public static final Object syncLock = new Object();
    public static final List<Account> pendingAccounts = new ArrayList<>();
    public static final List<Account> syncingAccounts = new ArrayList<>();
    public static final List<Account> pendingSyncs = new ArrayList<>();
    /**
     * The accounts whose syncAccount call is running right now. An account is added before its
     * engine starts and removed in a finally block, so it is freed again even after a failure.
     */
    public static final List<Account> activeSyncs = new ArrayList<>();
    public static final Scheduler syncScheduler = Schedulers.single();

    /** The columns of a linked notebook row that {@link #toLinkedNotebook} reads. */
    public static final String[] LINKED_NOTEBOOK_PROJECTION = {"guid", "share_name", "user_name", "shard_id",
            "uri", "usn", "notestore_url", "web_prefix_url", "stack", "business_id", "user_id"};
    /**
     * The same array object as LINKED_NOTEBOOK_PROJECTION, so a cursor queried with it has the
     * column order that toLinkedNotebook reads by position.
     */
    public static final String[] SYNC_PROJECTION = LINKED_NOTEBOOK_PROJECTION;
    /** Linked notebooks whose share is revoked are not synced. */
    public static final String SYNC_FILTER = "sync_mode!=3";
    /**
     * Maps each cursor row through toLinkedNotebook, so the cursor must come from one of the
     * projections above.
     */
    public static final CursorConverter<UserResult> LINKED_NOTEBOOK_CONVERTER = SyncService::toLinkedNotebook;

    /**
     * Set at the start of syncAccount and cleared in its finally block. It is volatile, so
     * isServiceRunning on another thread sees the latest write without taking a lock.
     */
    private static volatile boolean sRunning;
    /**
     * requestSync checks both this flag and sSyncBlocked. Either one refuses new requests, but
     * neither stops a sync that is already running.
     */
    private static volatile boolean sSyncEnabled = true;
    private static volatile boolean sSyncBlocked;

    /**
     * IntentService uses this name for its worker thread.
     */
    public SyncService() {
        super("SyncService");
    }

    /**
     * Why a sync was asked for. In this class it only reaches the SyncDone event that syncAccount
     * posts.
     */
    public enum SyncType {
        BY_APP, BY_APP_IMP, FOREGROUND, MANUAL, SYNC_ONLY
    }

    /** What a sync request asks: whose sync (null for every signed-in account), why, and whether the user waits on it. */
    public static class SyncOptions implements Serializable {
        /**
         * Transient, so serializing the options into the intent drops the account. For that reason
         * requestSync also puts the account into the intent, and onHandleIntent takes it from
         * there rather than from the options.
         */
        public final transient Account account;
        public final boolean userInitiated;
        public final SyncType type;
        public final boolean messagesOnly;

        public SyncOptions(Account account, boolean userInitiated, SyncType type, boolean messagesOnly) {
            this.account = account;
            this.userInitiated = userInitiated;
            this.type = type;
            this.messagesOnly = messagesOnly;
        }

        public SyncOptions(boolean userInitiated, SyncType type) {
            this(null, userInitiated, type, false);
        }

        public SyncOptions(SyncType type) {
            this(false, type);
        }

        /**
         * Defaults: no account, which means every listed account, not user initiated, BY_APP, and
         * messagesOnly false.
         */
        public SyncOptions() {
            this(SyncType.BY_APP);
        }
    }

    /** One request as the service runs it. */
    public static class SyncRequest {
        public final SyncService service;
        public final Account account;
        public final Intent intent;

        public SyncRequest(SyncService service, Account account, Intent intent) {
            this.service = service;
            this.account = account;
            this.intent = intent;
        }
    }

    /**
     * Returns false, after logging the reason, when sync is disabled, blocked or no one is logged
     * in; no intent is sent in that case. Otherwise the result is whether startService returned a
     * component name.
     */
    public static boolean requestSync(Context context, SyncOptions options, String reason) {
        if (!sSyncEnabled || sSyncBlocked || !Global.accountManager().isLoggedIn()) {
            LOGGER.info("sync not started: " + reason);
            return false;
        }
        if (options == null) {
            options = new SyncOptions();
        }
        Intent intent = new Intent(context, SyncService.class).setAction(SYNC_ACTION)
                .putExtra(EXTRA_OPTIONS, options).putExtra(EXTRA_REASON, reason);
        // With no account in the intent, onHandleIntent syncs every account the account manager
        // returns.
        if (options.account != null) {
            Global.accountManager().putAccountInIntent(intent, options.account);
        }
        return context.startService(intent) != null;
    }

    /**
     * Uses the application context, so the request does not depend on any screen's context.
     */
    public static boolean requestSync(SyncOptions options, String reason) {
        return requestSync(Evernote.getAppContext(), options, reason);
    }

    /**
     * This method and the ones down to kickOff only forward their arguments to requestSync.
     */
    public static boolean startSync(Context context, SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean startSyncService(Context context, SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean startSyncService(SyncOptions options, String reason) {
        return requestSync(options, reason);
    }

    public static boolean sync(Context context, SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean triggerSync(Context context, SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean syncAfterMove(Context context, SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean kickOff(Context context, SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    /**
     * User initiated, MANUAL, with no account, so each account the account manager lists is
     * synced.
     */
    public static boolean requestImmediateSync() {
        return requestSync(new SyncOptions(true, SyncType.MANUAL), "immediate");
    }

    /** A session's account is synced again, as after its user or service level changed. */
    public static boolean startSync(EvernoteSession session) {
        return requestSync(new SyncOptions(session.getLoggedInAccount(), true, SyncType.BY_APP_IMP, false), "session");
    }

    /**
     * startSyncNow, refreshSession, finishSession and writeUserPreferences all forward to
     * startSync(session). Each of them only queues a sync of the session's logged-in account.
     */
    public static boolean startSyncNow(EvernoteSession session) {
        return startSync(session);
    }

    public static boolean refreshSession(EvernoteSession session) {
        return startSync(session);
    }

    public static boolean finishSession(EvernoteSession session) {
        return startSync(session);
    }

    public static boolean writeUserPreferences(EvernoteSession session) {
        return startSync(session);
    }

    /**
     * Not user initiated. prepareSync forwards here.
     */
    public static boolean syncAccountInfo(Account account) {
        return requestSync(new SyncOptions(account, false, SyncType.BY_APP_IMP, false), "account info");
    }

    public static boolean prepareSync(Account account) {
        return syncAccountInfo(account);
    }

    /** A linked notebook that was joined is synced with its owner's account. */
    public static boolean syncLinkedNotebook(Account account, Object sharedNotebook, EvernoteSession session, boolean business) {
        return requestSync(new SyncOptions(account, true, SyncType.BY_APP_IMP, false), "linked notebook");
    }

    public static boolean syncSharedNotebook(Account account, Object sharedNotebook, EvernoteSession session, boolean accepted) {
        return requestSync(new SyncOptions(account, true, SyncType.BY_APP_IMP, false), "shared notebook");
    }

    /** Blocks until no sync runs. */
    public static void waitForSync() throws InterruptedException {
        // Polls every 100 ms and returns at once when activeSyncs is empty. An interrupt during
        // the sleep ends the wait with InterruptedException.
        while (isSyncInProgress()) {
            Thread.sleep(100);
        }
    }

    public static void setSyncEnabled(boolean enabled) {
        sSyncEnabled = enabled;
    }

    public static void setSyncBlocked(boolean blocked) {
        sSyncBlocked = blocked;
    }

    public static boolean isServiceRunning() {
        return sRunning;
    }

    public static boolean isSyncInProgress() {
        synchronized (syncLock) {
            return !activeSyncs.isEmpty();
        }
    }

    public static boolean isSyncInProgress(Account account) {
        synchronized (syncLock) {
            // Matches with List.contains, so it relies on Account.equals.
            return activeSyncs.contains(account);
        }
    }

    public static boolean isSyncing() {
        return isSyncInProgress();
    }

    public static <T extends SyncEvent> Observable<T> observeEvents(Class<T> type) {
        // RxJava's ofType keeps events that are instances of the given class, subclasses included,
        // and casts them.
        return Global.component().getNoteStore().observeEvents().ofType(type);
    }

    public static <T extends SyncEvent> Observable<T> eventsOf(Class<T> type) {
        return observeEvents(type);
    }

    public static void postSyncEvent(SyncEvent event, boolean broadcast) {
        Global.component().getNoteStore().postEvent(event, broadcast);
    }

    public static void postSyncEvent(SyncEvent event) {
        // Posts without broadcast. syncAccount posts SyncStarted this way, but posts SyncDone and
        // SyncError with broadcast set to true.
        postSyncEvent(event, false);
    }

    public static void sendEvent(SyncEvent event, boolean broadcast) {
        postSyncEvent(event, broadcast);
    }

    public static void scheduleSync(SyncEvent event, boolean broadcast) {
        postSyncEvent(event, broadcast);
    }

    public static void onThumbnailsCleared() {
        LOGGER.info("thumbnails cleared");
    }

    /** An error of the service that an account's sync ended on: a refused token signs the account out. */
    public static void handleSyncException(Context context, Account account, Throwable t) {
        LOGGER.logError("sync of " + account.getUserId() + " failed", t);
        // Only an Exception that is a NoteSpec with INVALID_AUTH leads to a logout. For example,
        // an IOException is only logged, and the account stays signed in.
        if (t instanceof Exception && isAuthError((Exception) t)) {
            handleAuthError(context, account, (Exception) t);
        }
    }

    public static void handleAuthError(Context context, Account account, Exception e) {
        LOGGER.logWarn("authentication of " + account.getUserId() + " refused", e);
        // Signs out the account whose sync failed, not the one currently shown.
        Global.accountManager().logout(account);
    }

    private static boolean isAuthError(Exception e) {
        // The instanceof test comes first, so any other exception type yields false before the
        // cast.
        return e instanceof NoteSpec && ((NoteSpec) e).getErrorCode() == ErrorCode.INVALID_AUTH;
    }

    /** A linked notebook whose share was taken back answers with a permission error. */
    public static boolean isLinkedNotebookRevoked(Exception e) {
        return e instanceof NoteSpec && ((NoteSpec) e).getErrorCode() == ErrorCode.PERMISSION_DENIED;
    }

    public static boolean isSsoRequired(Account account, Exception e) {
        // True only for a ParameterException whose code is BUSINESS_SECURITY_LOGIN_REQUIRED.
        return e instanceof ParameterException && ((ParameterException) e).getErrorCode() == ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED;
    }

    public static boolean isBusinessSsoError(Account account, Exception e) {
        // A null account yields false before getInfo is called. A personal account yields false
        // even when the error code matches.
        return account != null && account.getInfo().isBusinessUser() && isSsoRequired(account, e);
    }

    /** Keeps the signed-in user's name and service level in the account's info. */
    public static void saveUserInfo(EvernoteSession session, Context context, AccountSetting user, Object premiumInfo) {
        // The values go to the session's logged-in account, whichever account the user setting
        // came from.
        AppAccountInfo info = session.getLoggedInAccount().getInfo();
        info.setUsername(user.getUsername(), false);
        info.setServiceLevel(user.getServiceLevel(), true);
    }

    public static String getNotebookName(NoteList notebook, String username) {
        // Falls back to the given user name when the notebook or its name is null. For example, a
        // null notebook with the name "owner" gives "owner".
        return notebook != null && notebook.getName() != null ? notebook.getName() : username;
    }

    /**
     * Reads by position 0 to 10 in LINKED_NOTEBOOK_PROJECTION's order. usn, business_id and
     * user_id are read as ints. A cursor with other columns or another order fills the wrong
     * fields.
     */
    public static UserResult toLinkedNotebook(Cursor cursor) {
        UserResult notebook = new UserResult();
        notebook.setGuid(cursor.getString(0));
        notebook.setShareName(cursor.getString(1));
        notebook.setUsername(cursor.getString(2));
        notebook.setShardId(cursor.getString(3));
        notebook.setUri(cursor.getString(4));
        notebook.setUpdateSequenceNum(cursor.getInt(5));
        notebook.setNoteStoreUrl(cursor.getString(6));
        notebook.setWebApiUrlPrefix(cursor.getString(7));
        notebook.setStack(cursor.getString(8));
        notebook.setBusinessId(cursor.getInt(9));
        notebook.setOwnerUserId(cursor.getInt(10));
        return notebook;
    }

    public static UserResult readLinkedNotebook(Cursor cursor) {
        return toLinkedNotebook(cursor);
    }

    /** A note row of the account's database, with its content when asked. */
    public static Note readNote(Account account, Cursor cursor, boolean withContent, boolean linked) throws IOException {
        Note note = new Note();
        // guid, title and notebook_guid must be present, or getColumnIndexOrThrow throws
        // IllegalArgumentException. created and updated are optional: getColumnIndex returns -1
        // when a column is absent, and that field is then left unset.
        note.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
        note.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        note.setNotebookGuid(cursor.getString(cursor.getColumnIndexOrThrow("notebook_guid")));
        int created = cursor.getColumnIndex("created");
        if (created >= 0) {
            note.setCreated(cursor.getLong(created));
        }
        int updated = cursor.getColumnIndex("updated");
        if (updated >= 0) {
            note.setUpdated(cursor.getLong(updated));
        }
        if (withContent) {
            // Reads the content from the note's stored ENML file by guid, so withContent adds file
            // I/O that can throw IOException.
            note.setContent(generateEnmlContent(account, note.getGuid(), linked));
        }
        return note;
    }

    /**
     * buildNoteFromCursor and noteFromLinkedCursor pass linked as true, and noteFromCursor passes
     * false. That flag reaches the file helper when the content is read.
     */
    public static Note buildNoteFromCursor(Account account, Cursor cursor, boolean withContent) throws IOException {
        return readNote(account, cursor, withContent, true);
    }

    public static Note noteFromCursor(Account account, Cursor cursor, boolean withContent) throws IOException {
        return readNote(account, cursor, withContent, false);
    }

    public static Note noteFromLinkedCursor(Account account, Cursor cursor, boolean withContent) throws IOException {
        return readNote(account, cursor, withContent, true);
    }

    public static String generateEnmlContent(Account account, String guid, boolean linked) throws IOException {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream in = account.getFileHelper().openEnmlStream(guid, linked)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read reports the end of the stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes the bytes as UTF-8 only after the whole file is read, so a multibyte
            // character split across buffers is not broken.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Keeps a note's thumbnail from the service beside the note; returns whether it was written. */
    public static boolean saveThumbnail(Account account, String guid, int usn, ThumbnailUtil.ThumbnailInfo info) throws IOException {
        // Without data, nothing is written and no row is added.
        if (info.data == null) {
            return false;
        }
        File file = new File(account.getFileHelper().getNotePath(guid, false, true), "thumbnail");
        // FileOutputStream replaces an existing thumbnail file. The file is written before the
        // database row, so a write failure throws before the row is touched.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(info.data);
        }
        ContentValues values = new ContentValues();
        values.put("note_guid", guid);
        values.put("mime_type", info.mimeType);
        values.put("usn", usn);
        // CONFLICT_REPLACE deletes a row that clashes with a unique constraint and inserts the new
        // one, instead of failing.
        account.getDatabaseHelper().getWritableDatabase()
                .insertWithOnConflict("note_thumbnails", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent == null) {
            return;
        }
        // Options can be null when the extra is missing. syncAccount accepts that and gives the
        // SyncDone event a null type.
        SyncOptions options = (SyncOptions) intent.getSerializableExtra(EXTRA_OPTIONS);
        // The account that requestSync put into the intent, if there was one.
        Account account = Global.accountManager().getAccountFromIntent(intent);
        List<Account> accounts = new ArrayList<>();
        if (account != null) {
            accounts.add(account);
        } else {
            accounts.addAll(Global.accountManager().getAccounts());
        }
        LOGGER.info("sync: " + intent.getStringExtra(EXTRA_REASON));
        // Accounts are synced one after another on this thread. syncAccount catches each failure,
        // so one failing account does not stop the rest.
        for (Account each : accounts) {
            // requestSync sets no "messages" extra, so requests made through it pass true.
            syncAccount(each, options, intent.getBooleanExtra("messages", true));
        }
    }

    /** Runs the account's sync engine once and posts how it went. */
    public void syncAccount(Account account, SyncOptions options, boolean messages) {
        // The check and the add happen under one lock. If two callers ask for the same account,
        // the second finds it in activeSyncs and returns without syncing.
        synchronized (syncLock) {
            if (activeSyncs.contains(account)) {
                return;
            }
            activeSyncs.add(account);
        }
        sRunning = true;
        try {
            postSyncEvent(new SyncEvent.SyncStarted(account));
            // Each account has its own engine, looked up through the components that the
            // preferences map holds for that account.
            SyncEngine engine = Global.component().getPreferences().getComponents().get(account).getSyncEngine();
            // The returned count is only compared with zero. The event is given getUpdateCount(),
            // the options' type, the current time and whether sync returned more than zero.
            int changes = engine.sync();
            postSyncEvent(new SyncEvent.SyncDone(account, engine.getUpdateCount(), true, options == null ? null : options.type,
                    System.currentTimeMillis(), changes > 0, false, 0), true);
        } catch (Exception e) {
            // Any exception may sign the account out through handleSyncException. A SyncError with
            // the message and the exception's simple class name is then broadcast.
            handleSyncException(this, account, e);
            postSyncEvent(new SyncEvent.SyncError(account, e.getMessage(), e.getClass().getSimpleName()), true);
        } finally {
            sRunning = false;
            synchronized (syncLock) {
                activeSyncs.remove(account);
            }
        }
    }

    /** A forced sync of one account from a request that the service took. */
    public static void startSync(SyncService service, Account account, Account requestAccount, boolean messages) {
        // Syncs account, while requestAccount only goes into the new MANUAL, user-initiated
        // options.
        service.syncAccount(account, new SyncOptions(requestAccount, true, SyncType.MANUAL, false), messages);
    }
}
