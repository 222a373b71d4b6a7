package com.evernote.client;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.util.Global;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's background work on an account's data (notebooks saved, sign-out ...), and the
 * signed-in sessions with the service, one per account.
 */
public class EvernoteService extends IntentService {
    private static final AppLogger LOGGER = new AppLogger(EvernoteService.class.getSimpleName(), null);
    private static final Map<Integer, EvernoteSession> SESSIONS = new HashMap<>();

    public EvernoteService() {
        super("EvernoteService");
    }

    /** The scheme that service host names are put after. */
    public static String getProtocol() {
        return "https://";
    }

    /** The account's session, signed in with its stored token; made once and kept. */
    public static synchronized EvernoteSession getSession2(Context context, AppAccountInfo info) throws Exception {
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

    public static EvernoteSession getSessionForAccount(Account account) throws Exception {
        return getSession2(Evernote.getAppContext(), account.getInfo());
    }

    /** A signed-out account's session is dropped. */
    static synchronized void removeSession(Account account) {
        SESSIONS.remove(account.getUserId());
    }

    /**
     * The guid that a note has now: a note made here is renamed by the service when it is first
     * uploaded, and guid_updates keeps the old guid pointing at the new one.
     */
    public static String getUpdatedGuid(Account account, String guid, int type) {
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
                    removeSession(account);
                    break;
                default:
                    LOGGER.info("no work for " + intent.getAction());
            }
        } catch (IOException e) {
            LOGGER.logError(intent.getAction(), e);
        }
    }

    /** A notebook's name and stack, changed here, go up on the next sync. */
    private void saveNotebook(Account account, Intent intent) throws IOException {
        ContentValues values = new ContentValues();
        values.put("name", intent.getStringExtra("name"));
        values.put("stack", intent.getStringExtra("stack"));
        values.put("dirty", 1);
        account.getDatabaseHelper().getWritableDatabase().update("notebooks", values, "guid=?",
                new String[]{intent.getStringExtra("guid")});
        SyncService.requestSync(this, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false),
                "notebook saved");
    }
}
