package com.evernote.client;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.api.BootstrapProfile;
import app.context.EvernoteBroadcasts;
import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.location.Position;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.provider.NotebookProvider;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.Global;
import com.obnevio.login.LoginGate;
import com.obnevio.lightnote.R;

import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import io.reactivex.Observable;
import kotlin.Pair;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The app's background work on an account's data (notebooks saved, sign-out ...), and the
 * signed-in sessions with the service, one per account.
 */
public class EvernoteService extends IntentService {
    private static final AppLogger LOGGER = new AppLogger(EvernoteService.class.getSimpleName(), null);
    private static final Map<Integer, EvernoteSession> SESSIONS = new HashMap<>();
    /** Sessions of sign-ins waiting for their second factor, by user name. */
    private static final Map<String, EvernoteSession> TWO_FACTOR_SESSIONS = new HashMap<>();

    public EvernoteService() {
        super("EvernoteService");
    }

    /** The scheme that service host names are put after. */
    /**
     * The scheme the service is reached by: that of the service url setting (the bootstrap file),
     * https when the setting names none.
     */
    public static String getProtocol() {
        BootstrapUtil.BootstrapInfo info = BootstrapUtil.bootstrapInfo != null ? BootstrapUtil.bootstrapInfo : BootstrapUtil.loadBootstrapInfo();
        String url = info.getServerUrl();
        return url != null && url.startsWith("http://") ? "http://" : "https://";
    }

    /** The account's session, signed in with its stored token; made once and kept. */
    public static synchronized EvernoteSession getSession2(Context context, AppAccountInfo info)
            throws com.evernote.thrift.TException, VersionChecker.UnsupportedClientVersionException, ParameterException, NoteSpec, IdentifierException {
        EvernoteSession session = SESSIONS.get(info.accountType);
        if (session == null) {
            Account account = Global.accountManager().getAccountById(info.accountType);
            session = new EvernoteSession(info.getServiceHost(), account, info.getNoteStoreUrl(), info.getWebPrefixUrl(),
                    info.getUserWebSocketUrl(), info.getMessageStoreUrl());
            SESSIONS.put(info.accountType, session);
        }
        return session;
    }

    public static EvernoteSession getSession2(Context context, Account account) throws Exception {
        return getSession2(context, account.getInfo());
    }

    public static EvernoteSession getSession(Context context, AppAccountInfo info) throws Exception {
        return getSession2(context, info);
    }

    public static EvernoteSession getSession() throws Exception {
        return getSessionForAccount(Global.accountManager().getAccount());
    }

    public static EvernoteSession getSessionForAccount(Account account)
            throws com.evernote.thrift.TException, VersionChecker.UnsupportedClientVersionException, ParameterException, NoteSpec, IdentifierException {
        return getSession2(Evernote.getAppContext(), account.getInfo());
    }

    /** A signed-out account's session is dropped. */
    static synchronized void removeSession(Account account) {
        SESSIONS.remove(account.getUserId());
    }

    /**
     * The guid that a note has now: a note made here is renamed by the service when it is first
     * uploaded, and guid_updates keeps the old guid pointing at the new one. No guid (a note or
     * notebook not named) stays none.
     */
    public static String getUpdatedGuid(Account account, String guid, int type) {
        if (guid == null) {
            return null;
        }
        try {
            SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
            for (int i = 0; i < 10; i++) {
                try (Cursor cursor = db.query("guid_updates", new String[]{"new_guid"}, "old_guid=?",
                        new String[]{guid}, null, null, "_id DESC", "1")) {
                    if (!cursor.moveToFirst()) {
                        break;
                    }
                    guid = cursor.getString(0);
                }
            }
        } catch (IOException e) {
            LOGGER.logError("getUpdatedGuid", e);
        }
        return guid;
    }

    public static String resolveGuid(Account account, String guid, int type) {
        return getUpdatedGuid(account, guid, type);
    }

    /** The row of a new notebook made here; offline: whether its notes are kept on the device. */
    public static ContentValues buildNotebookValues(String name, String stack, boolean offline) {
        ContentValues values = new ContentValues();
        values.put("guid", UUID.randomUUID().toString());
        values.put("name", name);
        values.put("stack", stack);
        values.put("usn", 0);
        values.put("dirty", 1);
        values.put("offline", offline ? 1 : 0);
        values.put("published", 0);
        return values;
    }

    public static ContentValues buildBusinessNotebookValues(String name, String stack, Account account, boolean offline) {
        ContentValues values = buildNotebookValues(name, stack, offline);
        values.put("business_id", account.getInfo().getBusinessId());
        return values;
    }

    /**
     * Asks the bootstrap server (serverUrl, or the one the bootstrap file names when null) which
     * service profiles it offers, keeps the answer in BootstrapManager and broadcasts the outcome.
     * The pair holds the answer, or null and the failure.
     */
    public static Observable<Pair<BootstrapClient.BootstrapResponse, Throwable>> getBootstrapInfo(Context context, String serverUrl, String locale) {
        return Observable.fromCallable(() -> {
            String url = serverUrl != null ? serverUrl : BootstrapUtil.loadBootstrapInfo().getServerUrl();
            try {
                BootstrapClient.BootstrapResponse response = new BootstrapClient(url, locale != null ? locale : Locale.getDefault().toString()).getBootstrapResponse();
                BootstrapManager.getInstance().setBootstrapWrapper(response);
                context.sendBroadcast(new Intent("com.obnevio.action.BOOTSTRAP_RESULT").putExtra("status", 1));
                return new Pair<>(response, null);
            } catch (Exception e) {
                LOGGER.logError("bootstrap from " + url, e);
                context.sendBroadcast(new Intent("com.obnevio.action.BOOTSTRAP_RESULT").putExtra("status", 0));
                return new Pair<>(null, e);
            }
        });
    }

    public static void enqueueWork(Intent intent) {
        Context context = Evernote.getAppContext();
        context.startService(new Intent(intent).setClass(context, EvernoteService.class));
    }

    public static void startWithIntent(Intent intent) {
        enqueueWork(intent);
    }

    public static void handleIntent(Intent intent) {
        enqueueWork(intent);
    }

    public static void syncAfterImport(String reason) {
        SyncService.requestSync(new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), reason);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Account account = Global.accountManager().getAccountFromIntent(intent);
        try {
            switch (intent.getAction()) {
                case "com.obnevio.action.SAVE_NOTEBOOK":
                    saveNotebook(account, intent);
                    break;
                case "com.obnevio.action.LOG_OUT":
                    // The account manager has signed the account out and dropped its session; with
                    // no account left, the app starts over at the sign-in screen.
                    sendBroadcast(new Intent("com.obnevio.action.LOGOUT_DONE.V2"));
                    if (!Global.accountManager().isLoggedIn()) {
                        startActivity(LoginGate.createIntent(this, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    break;
                case "com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO":
                    getBootstrapInfo(this, null, null).blockingFirst();
                    break;
                case "com.obnevio.action.LOGIN":
                    login(new EvernoteSession.LoginParams(intent));
                    break;
                case "com.obnevio.action.COMPLETE_TWO_FACTOR":
                    completeTwoFactor(intent.getStringExtra("username"), intent.getStringExtra("two_factor_code"));
                    break;
                case "com.obnevio.action.REAUTHENTICATE_FOR_EXPUNGE_USER":
                    reauthenticate(new EvernoteSession.LoginParams(intent));
                    break;
                case "com.obnevio.action.SAVE_STACK":
                    saveStack(account, intent.getStringExtra("old_stack"), intent.getStringExtra("new_stack"));
                    break;
                case "com.obnevio.action.RENAME_TAG":
                    renameTag(account, intent.getStringExtra("tag_guid"), intent.getStringExtra("tag_name"));
                    break;
                case "com.obnevio.action.DELETE_TAG":
                    deleteTag(account, intent.getStringExtra("tag_guid"));
                    break;
                case "com.obnevio.action.UPDATE_NOTE_TAGS":
                    if (intent.getStringExtra("linked_notebook_guid") == null) {
                        updateNoteTags(account, intent.getStringExtra("guid"), intent.getStringArrayListExtra("old_tag_list"),
                                intent.getStringArrayListExtra("new_tag_list"));
                    }
                    noteChanged(account, intent.getStringExtra("guid"), intent.getStringExtra("linked_notebook_guid") != null,
                            new ContentValues(), "note tags");
                    break;
                case "com.obnevio.action.UPDATE_NOTE_LOCATION":
                    updateNoteLocation(account, intent);
                    break;
                case "com.obnevio.action.START_SEARCH_INDEXING":
                    SearchIndexManager.INSTANCE.startSearchIndex(intent.getBooleanExtra("EXTRA_DELAY", false),
                            intent.getBooleanExtra("EXTRA_FORCED_RUN", false));
                    break;
                case "com.obnevio.action.PAUSE_SEARCH_INDEXING":
                    SearchIndexManager.INSTANCE.pauseSearchIndexThread();
                    break;
                case "com.obnevio.action.RESUME_SEARCH_INDEXING":
                    SearchIndexManager.INSTANCE.resumeSearchIndexThread(this);
                    break;
                case "com.obnevio.action.ACTION_CLEAR_SEARCH_CACHE":
                    SearchIndexManager.INSTANCE.clearSearchIndex(account);
                    break;
                default:
                    LOGGER.info("no work for " + intent.getAction());
            }
        } catch (IOException e) {
            LOGGER.logError(intent.getAction(), e);
        }
    }

    /**
     * Signs in at the service of the selected bootstrap profile. The account of the user is made
     * (or found), given the profile's settings and the session's token, and becomes the active
     * one; LOGIN_RESULT tells how it went: status 1 signed in, 4 a second factor is needed, 0
     * failed with the reason in "error".
     */
    private void login(EvernoteSession.LoginParams params) {
        Intent result = new Intent("com.obnevio.action.LOGIN_RESULT");
        try {
            if (BootstrapManager.getInstance().getWrapper() == null) {
                getBootstrapInfo(this, null, null).blockingFirst();
            }
            BootstrapProfile profile = BootstrapManager.getInstance().getSelectedBootstrapProfile();
            if (profile == null) {
                throw new IOException("no service to sign in at");
            }
            String serviceUrl = profile.getSettings().getServiceHost();
            EvernoteSession session = new EvernoteSession(params, serviceUrl, EvernoteSession.getConsumerKey(),
                    EvernoteSession.getConsumerSecret());
            if (session.isTwoFactorInProgress()) {
                synchronized (TWO_FACTOR_SESSIONS) {
                    TWO_FACTOR_SESSIONS.put(params.username, session);
                }
                result.putExtra("status", 4).putExtra("two_factor_hint", session.getTwoFactorHint());
            } else {
                signedIn(session, profile);
                result.putExtra("status", 1);
            }
        } catch (Exception e) {
            LOGGER.logError("login", e);
            result.putExtra("status", 0).putExtra("error", loginError(e));
        }
        sendBroadcast(result);
    }

    private void completeTwoFactor(String username, String code) {
        Intent result = new Intent("com.obnevio.action.LOGIN_RESULT");
        EvernoteSession session;
        synchronized (TWO_FACTOR_SESSIONS) {
            session = TWO_FACTOR_SESSIONS.remove(username);
        }
        try {
            if (session == null) {
                throw new IOException("no sign-in waits for a second factor");
            }
            session.completeTwoFactor(code);
            signedIn(session, BootstrapManager.getInstance().getSelectedBootstrapProfile());
            result.putExtra("status", 1);
        } catch (Exception e) {
            LOGGER.logError("completeTwoFactor", e);
            result.putExtra("status", 0).putExtra("error", loginError(e));
        }
        sendBroadcast(result);
    }

    private static synchronized void signedIn(EvernoteSession session, BootstrapProfile profile) throws Exception {
        Account account = session.getLoggedInAccount();
        AppAccountInfo info = account.getInfo();
        if (profile != null) {
            BootstrapUtil.applyBootstrapProfile(info, profile, BootstrapManager.getInstance().getWrapper().getServerUrl());
        }
        info.setAuthToken(session.getAuthenticationToken(), true);
        // The user's service level (a business member's is BUSINESS), as a refresh of the user keeps it.
        SyncService.saveUserInfo(session, Evernote.getAppContext(), session.getUser(), null);
        // New notes go to the user's default notebook at the service.
        UserStoreConnection conn = session.getSyncConnection();
        try {
            info.setDefaultNotebookGuid(session.getDefaultNotebookGuid(conn));
        } finally {
            conn.release();
        }
        SESSIONS.put(account.getUserId(), session);
        Global.accountManager().setActiveAccount(account);
    }

    /**
     * Checks the password of a signed-in user before the account is deleted: the service answers
     * with EXPUNGE_USER_AUTH, the user's id sent by the session, a refusal's id -1 and its reason.
     */
    private void reauthenticate(EvernoteSession.LoginParams params) {
        try {
            BootstrapProfile profile = BootstrapManager.getInstance().getSelectedBootstrapProfile();
            String serviceUrl = profile != null ? profile.getSettings().getServiceHost()
                    : Global.accountManager().getAccount().getInfo().getServiceUrl();
            new EvernoteSession(params, serviceUrl, EvernoteSession.getConsumerKey(), EvernoteSession.getConsumerSecret(), true);
        } catch (Exception e) {
            LOGGER.logError("reauthenticate", e);
            sendBroadcast(new Intent("com.obnevio.action.EXPUNGE_USER_AUTH").putExtra("expunge_user_auth_user_id_extra", -1)
                    .putExtra("error", loginError(e)));
        }
    }

    /** The message the sign-in screens know a refusal by. */
    private String loginError(Exception e) {
        if (e instanceof ParameterException) {
            String parameter = ((ParameterException) e).getParameter();
            if ("username".equals(parameter)) {
                return getString(R.string.invalid_username);
            }
            if ("password".equals(parameter)) {
                return getString(R.string.invalid_password);
            }
        }
        return e.toString();
    }

    /** Every notebook of a stack moves to another stack (null: out of any stack). */
    private void saveStack(Account account, String oldStack, String newStack) throws IOException {
        ContentValues values = new ContentValues();
        values.put("stack", newStack);
        values.put("dirty", 1);
        account.getDatabaseHelper().getWritableDatabase().update("notebooks", values, "stack=?", new String[]{oldStack});
        SyncService.requestSync(this, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false), "stack saved");
    }

    private void renameTag(Account account, String guid, String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("dirty", 1);
        account.getDatabaseHelper().getWritableDatabase().update("tags_table", values, "guid=?", new String[]{guid});
    }

    /** A tag goes from every note that has it; those notes change with it. */
    private void deleteTag(Account account, String guid) throws IOException {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("UPDATE notes SET dirty=1 WHERE guid IN (SELECT note_guid FROM note_tag WHERE tag_guid=?)", new Object[]{guid});
            db.delete("note_tag", "tag_guid=?", new String[]{guid});
            db.delete("tags_table", "guid=?", new String[]{guid});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The note loses the tags named only in the old list and gains those named only in the new one, made here if new. */
    private void updateNoteTags(Account account, String guid, java.util.List<String> oldTags, java.util.List<String> newTags)
            throws IOException {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        for (String name : oldTags) {
            if (!newTags.contains(name)) {
                db.execSQL("DELETE FROM note_tag WHERE note_guid=? AND tag_guid IN (SELECT guid FROM tags_table WHERE name=?)",
                        new Object[]{guid, name});
            }
        }
        for (String name : newTags) {
            if (oldTags.contains(name)) {
                continue;
            }
            String tagGuid;
            try (Cursor cursor = db.rawQuery("SELECT guid FROM tags_table WHERE name=? COLLATE NOCASE", new String[]{name})) {
                tagGuid = cursor.moveToFirst() ? cursor.getString(0) : null;
            }
            if (tagGuid == null) {
                tagGuid = UUID.randomUUID().toString();
                ContentValues tag = new ContentValues();
                tag.put("guid", tagGuid);
                tag.put("name", name);
                tag.put("usn", 0);
                tag.put("dirty", 1);
                db.insert("tags_table", null, tag);
            }
            ContentValues link = new ContentValues();
            link.put("note_guid", guid);
            link.put("tag_guid", tagGuid);
            db.insert("note_tag", null, link);
        }
    }

    /** The note's place: where it was made and the address found for it. */
    private void updateNoteLocation(Account account, Intent intent) throws IOException {
        Position position = intent.getParcelableExtra("position");
        ContentValues values = new ContentValues();
        if (position != null) {
            values.put("latitude", position.getLatitude());
            values.put("longitude", position.getLongitude());
        }
        Object address = intent.getExtras().get("address");
        values.put("place_name", address != null ? String.valueOf(address) : null);
        noteChanged(account, intent.getStringExtra("guid"), intent.getBooleanExtra("is_linked", false), values, "note location");
    }

    /** Saves a change of a note here, to go up on the next sync. */
    private void noteChanged(Account account, String guid, boolean linked, ContentValues values, String reason) throws IOException {
        values.put("dirty", 1);
        account.getDatabaseHelper().getWritableDatabase().update(linked ? "linked_notes" : "notes", values, "guid=?", new String[]{guid});
        SyncService.requestSync(this, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false), reason);
    }

    /** A notebook's name and stack, changed here, go up on the next sync. */
    private void saveNotebook(Account account, Intent intent) throws IOException {
        ContentValues values = new ContentValues();
        values.put("name", intent.getStringExtra("name"));
        values.put("stack", intent.getStringExtra("stack"));
        values.put("dirty", 1);
        account.getDatabaseHelper().getWritableDatabase().update("notebooks", values, "guid=?",
                new String[]{intent.getStringExtra("guid")});
        EvernoteBroadcasts.sendEvernoteBroadcast(this,
                NotebookProvider.notebookUpdatedIntent(intent.getStringExtra("guid"), intent.getStringExtra("name"), false));
        SyncService.requestSync(this, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false),
                "notebook saved");
    }
}
