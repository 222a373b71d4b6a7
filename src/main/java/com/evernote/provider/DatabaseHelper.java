/*
 * Locates, opens, creates and migrates one account's SQLite database, and recovers when the file
 * is lost, unreadable or corrupt. getInstance picks the file path from the account info and
 * refuses with an IOException while the SD card is unavailable or the stored file has left it;
 * SQLiteOpenHelper then calls onCreate for an empty file or onUpgrade for an older version on
 * first open. onCreate builds the schema and records the file path and a created flag in the
 * account info, and that pair is the state the path, corruption and recovery methods read and
 * reset. onUpgrade runs version-gated steps in ascending order up to 82 and hands the rest to a
 * separate upgrade helper, while openOrCreateDatabase turns open failures into broadcasts or a
 * repair that deletes the file, clears caches and sync markers, and starts a sync.
 */
package com.evernote.provider;

import android.util.Base64;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;

import android.view.Gravity;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.breadcrumb.ActionLog;
import app.context.EvernoteBroadcasts;
import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.provider.dbupgrade.DataLossReportsTableUpgrade;
import com.evernote.provider.dbupgrade.DuplicateRemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.EvernoteDatabaseUpgradeHelper;
import com.evernote.provider.dbupgrade.IdentitiesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedTagsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadParticipantsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.MessagesTableUpgrade;
import com.evernote.provider.dbupgrade.NotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.NotesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessagesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundReshareRecipientsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundThreadContactsTableUpgrade;
import com.evernote.provider.dbupgrade.RemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.SavedSearchesTableUpgrade;
import com.evernote.provider.dbupgrade.SearchDefinitionsTableUpgrade;
import com.evernote.provider.dbupgrade.SearchHistoryTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.StringGroupingLookupTableUpgrade;
import com.evernote.provider.dbupgrade.SyncStateTableUpgrade;
import com.evernote.provider.dbupgrade.TaskNoteTableUpgrade;
import com.evernote.provider.dbupgrade.UploadStateTableUpgrade;
import com.evernote.provider.dbupgrade.UserInfoTableUpgrade;
import com.evernote.provider.dbupgrade.UserProfileTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceMembershipTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceToNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspacesTableUpgrade;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.util.CollectionUtils;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.PromoUtil;
import com.evernote.util.SearchIndexUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.websocket.db.WebSocketTable;
import exceptions.PathUnavailableException;
import app.log.AppLogger;
import lombok.SneakyThrows;
import app.material.LibrarySchema;
import app.provider.uri.SdCardManager;
import types.ShareLevel;
import stickers.StickerType;
import storage.PathUtils;
import note.data.NoteDataKind;
import note.data.ResourceType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
    static final AppLogger LOG = AppLogger.forClass(DatabaseHelper.class);

    public static final int NO_FLAGS = 0;

    /**
     * Application context rather than the caller's, so the long-lived helper holds no activity; it
     * is used for broadcasts, string resources and preferences in every method below.
     */
    @NonNull
    private final Context appContext;

    /**
     * Account whose database this helper manages. onCreate, onUpgrade and openOrCreateDatabase all
     * refuse with IOException when it is not active, and its info object stores the database file
     * path and the created flag.
     */
    @NonNull
    final Account account;

    /**
     * dbPath is the full file path chosen by getInstance; SQLiteOpenHelper opens a name containing
     * a path separator as given rather than under the app's databases folder. No cursor factory is
     * used, and DATABASE_VERSION decides whether onCreate or onUpgrade runs on first open.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public DatabaseHelper(@NonNull Context context, @NonNull Account account, String dbPath) {
        super(context.getApplicationContext(), dbPath, null, DATABASE_VERSION);
        this.appContext = context.getApplicationContext();
        this.account = account;
    }

    /**
     * Schema version written to the file once onCreate or onUpgrade completes. Raising it makes
     * onUpgrade run on every existing file; files already at 85 or above go straight to the
     * separate upgrade helper, starting one above their stored version.
     */
    private static final int DATABASE_VERSION = 140;

    /**
     * Thumbnail rows keyed by note guid alone. download_failure_count is NOT NULL with no default,
     * so every insert must supply it, which is why the version 62 step fills it with 0 when
     * copying old rows.
     */
    private static void createThumbnailTable(SQLiteDatabase db, String thumbstableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + thumbstableName + " (" +
                "note_guid VARCHAR(36) PRIMARY KEY," +
                "mime_type VARCHAR(256)," +
                "usn INTEGER NOT NULL," +
                "download_failure_count INTEGER NOT NULL);");
    }

    /**
     * Key/value pairs per resource. The primary key (guid, key) allows one value per key per
     * resource, and inserting a repeated pair fails with a constraint error.
     */
    private static void createResourceAppDataTable(SQLiteDatabase db, String tableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "guid VARCHAR(36) NOT NULL," +
                "key TEXT NOT NULL," +
                "value TEXT, PRIMARY KEY ( guid,key));");
    }

    /**
     * Layout of personal resources. The version 76 step copies into this table with a positional
     * INSERT ... SELECT ending in ink_signature, so the column order here and that statement have
     * to stay in step.
     */
    private static void createResourcesTable(SQLiteDatabase db, String resourceTableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + resourceTableName + " (" +
                "guid VARCHAR(36) PRIMARY KEY," +
                "note_guid VARCHAR(36) NOT NULL," +
                "resource_file VARCHAR(256)," +
                "mime VARCHAR(256)," +
                "width INTEGER," +
                "height INTEGER," +
                "usn INTEGER," +
                "hash char(16) NOT NULL," +
                "cached INTEGER NOT NULL," +
                "length INTEGER," +
                "dirty INTEGER NOT NULL," +
                "has_recognition INTEGER NOT NULL," +
                "source_url TEXT," +
                "timestamp INTEGER," +
                "latitude REAL," +
                "longitude REAL," +
                "altitude REAL," +
                "camera_make TEXT," +
                "camera_model TEXT," +
                "filename TEXT," +
                "attachment INTEGER," +
                "reco_cached INTEGER NOT NULL," +
                "ink_signature TEXT);");
    }

    /**
     * Creates the sticker table and seeds one row per id in
     * SmartNotebookSettingsActivity.Stickers.ids, each with NULL tag and notebook guids and the
     * three flag columns at 0. The seeding runs even when the table already existed, and
     * sticker_id is the primary key, so an id already present makes execSQL throw; callers need
     * the table to be new or empty of these ids.
     */
    private static void createSmartTagsTable(SQLiteDatabase db, String smartNBStickersTableName) throws SQLException {
        LOG.logInfo("createSmartTagsTable", null);
        // smart_tags_table table
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(smartNBStickersTableName);
        sql.append(" (sticker_id INTEGER NOT NULL PRIMARY KEY,")
                .append("tag_guid VARCHAR(36),")
                .append("notebook_guid VARCHAR(36),")
                .append("tag_linked INTEGER,")
                .append("notebook_linked INTEGER,")
                .append("notebook_business INTEGER);");
        db.execSQL(sql.toString());

        // sticker table defaults and data
        for (int count = 0; count < SmartNotebookSettingsActivity.Stickers.ids.length; ++count) {
            String defaultRow = new StringBuilder().append("INSERT INTO ")
                    .append(smartNBStickersTableName).append(" VALUES ( ")
                    .append(SmartNotebookSettingsActivity.Stickers.ids[count])
                    .append(" , NULL,NULL,0,0,0 );").toString();
            db.execSQL(defaultRow);
        }

        Cursor cursor = null;
        boolean mDefaultTagAvailable = false;
        try {
            // tags_table must exist before this runs, or rawQuery throws. The count only decides
            // which of the two log lines is written; nothing else depends on it.
            cursor = db.rawQuery("SELECT COUNT(*) from tags_table", null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                mDefaultTagAvailable = cursor.getInt(0) > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (mDefaultTagAvailable) {
            LOG.logInfo("createSmartTagsTable:tags available", null);
        } else {
            LOG.logInfo("createSmartTagsTable:tags not available", null);
        }
    }

    /**
     * One snippet per note, keyed by note_guid. res_guid and bit_mask are the columns
     * upgradeSnippetsTable adds; the defaults give 0 to res_count, has_multiple_mime_types and
     * bit_mask when an insert omits them.
     */
    private static void createSnippetsTable(SQLiteDatabase db, String snippetsTableName) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + snippetsTableName + "(" +
                "note_guid VARCHAR(36) PRIMARY KEY," +
                "usn INTEGER NOT NULL," +
                "mime_type VARCHAR(255)," +
                "res_count INTEGER DEFAULT 0," +
                "has_multiple_mime_types INTEGER(1) DEFAULT 0," +
                "snippet VARCHAR(255)," +
                "res_guid VARCHAR(36)," +
                "bit_mask INTEGER DEFAULT 0);");
    }

    /**
     * Primary key is (guid, linked_notebook_guid). linked_notebook_guid may be NULL, and SQLite
     * treats NULLs as distinct in a non-integer key, so two rows with the same guid and a NULL
     * linked notebook do not collide.
     */
    private static void createSyncErrorsTable(SQLiteDatabase db, String syncErrorsTableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + syncErrorsTableName + " (" +
                "guid VARCHAR(36) NOT NULL," +
                "linked_notebook_guid VARCHAR(36)," +
                "type INTEGER NOT NULL," +
                "date INTEGER NOT NULL," +
                "count INTEGER," +
                "error TEXT," +
                "usn INTEGER," +
                "time INTEGER," +
                "content_hash char(16)," +
                "title_hash char(16)," +
                "recoverable_err INTEGER, PRIMARY KEY (guid,linked_notebook_guid));");
    }

    /**
     * Newest of the three linked-notebook layouts: the subscription columns and share_id of the
     * middle layout plus user_id. upgradeLinkedNotebooksSubscription copies rows in with a
     * positional SELECT, so the column order here has to match that statement.
     */
    private static void createLinkedNotebooksTable(SQLiteDatabase db, String linkedNotebooksTableName)
            throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + linkedNotebooksTableName + " (" +
                "guid VARCHAR(36) PRIMARY KEY," +
                "usn INTEGER NOT NULL," +
                "share_name TEXT," +
                "user_name TEXT," +
                "shard_id TEXT," +
                "share_key TEXT," +
                "uri TEXT," +
                "uploaded INTEGER NOT NULL," +
                "sync_mode INTEGER NOT NULL," +
                "notebook_guid VARCHAR(36)," +
                "notestore_url TEXT," +
                "web_prefix_url TEXT," +
                "stack VARCHAR(100)," +
                "dirty INTEGER," +
                "permissions INTEGER," +
                "business_id INTEGER," +
                "subscription_settings INTEGER DEFAULT 0," +
                "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                "share_id INTEGER," +
                "user_id INTEGER DEFAULT 0);");
    }

    /**
     * Oldest of the three linked-notebook layouts, with permissions and business_id but no
     * subscription columns. Only upgradeLinkedNotebooksTable uses it, and its named-column INSERT
     * fills business_id, stack and dirty with NULL.
     */
    private static void createBasicLinkedNotebooksTable(SQLiteDatabase db, String linkedNotebooksTableName)
            throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + linkedNotebooksTableName + " (" +
                "guid VARCHAR(36) PRIMARY KEY," +
                "usn INTEGER NOT NULL," +
                "share_name TEXT," +
                "user_name TEXT," +
                "shard_id TEXT," +
                "share_key TEXT," +
                "uri TEXT," +
                "uploaded INTEGER NOT NULL," +
                "sync_mode INTEGER NOT NULL," +
                "notebook_guid VARCHAR(36)," +
                "notestore_url TEXT," +
                "web_prefix_url TEXT," +
                "stack VARCHAR(100)," +
                "dirty INTEGER," +
                "permissions INTEGER," +
                "business_id INTEGER);");
    }

    /**
     * Middle layout, used only by the version 67 step: the basic columns plus
     * subscription_settings, are_subscription_settings_dirty and share_id, which that step fills
     * with 0 for every copied row.
     */
    private static void createLinkedNotebooksTableWithSubscription(SQLiteDatabase db, String linkedNotebooksTableName)
            throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + linkedNotebooksTableName + " (" +
                "guid VARCHAR(36) PRIMARY KEY," +
                "usn INTEGER NOT NULL," +
                "share_name TEXT," +
                "user_name TEXT," +
                "shard_id TEXT," +
                "share_key TEXT," +
                "uri TEXT," +
                "uploaded INTEGER NOT NULL," +
                "sync_mode INTEGER NOT NULL," +
                "notebook_guid VARCHAR(36)," +
                "notestore_url TEXT," +
                "web_prefix_url TEXT," +
                "stack VARCHAR(100)," +
                "dirty INTEGER," +
                "permissions INTEGER," +
                "business_id INTEGER," +
                "subscription_settings INTEGER DEFAULT 0," +
                "are_subscription_settings_dirty INTEGER DEFAULT 0," +
                "share_id INTEGER);");
    }

    /**
     * Single-column table for the update sequence number. With mimicEvernote true a first row
     * holding 0 is inserted; the version 58 step passes false because it fills the table from
     * sync_state, so no extra 0 row is added there.
     */
    private void createUsnStateTable(SQLiteDatabase db, String usnStateTableName, boolean mimicEvernote)
            throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + usnStateTableName + " (usn INTEGER NOT NULL);");
        if (mimicEvernote) {
            ContentValues usnCV = new ContentValues();
            usnCV.put("usn", 0);
            db.insert(usnStateTableName, null, usnCV);
        }
    }

    /**
     * Builds a fresh file name inside the media directory for the account type, with the current
     * time in milliseconds in it so each call gives a new name. For a media path of /data/m and a
     * time of 1700 the result is /data/m/.external-1700- followed by the fixed database file name.
     * An empty or null media path gives an IOException with no message, which reaches the callers
     * of getInstance.
     */
    @NonNull
    private static String newDbFilePath(AppAccountInfo info) throws IOException {
        String path = Global.getFileManager().getMediaPath(info.getAccountType(), true);
        if (TextUtils.isEmpty(path)) {
            throw new IOException();
        }
        return new StringBuilder(path)
                .append("/.external-")
                .append(String.valueOf(System.currentTimeMillis()))
                .append("-")
                .append("Evernote.db")
                .toString();
    }

    /**
     * @throws PathUnavailableException
     *             In the event that we previously had a db file path but we
     *             can't access it anymore
     * @throws IOException
     *             In the event that the db file is on an unmounted SD card
     */
    @NonNull
    public static String getDBFilePath(Context context, AppAccountInfo info) throws IOException, PathUnavailableException {
        LOG.logDebug("getDBFilePath()::++++ internal = " + context.getFilesDir().getPath()
                + ", external = " + Global.getFileManager().getRootDir(), null);
        // The stored path decides everything. With none stored a new name is made and the created
        // flag cleared, so the coming onCreate is not taken for a repeat. With one stored the file
        // must still be reachable: an SD path with the card unmounted gives IOException, while a
        // missing or unreadable file gives PathUnavailableException, which getInstance turns into
        // a corruption repair.
        String dbFilePath = info.getLastDbFilePath();
        String msg;
        LOG.logDebug("getDBfilePath()::++++++++++++++++lastFilePath from preferences" + dbFilePath, null);
        if (TextUtils.isEmpty(dbFilePath)) {
            dbFilePath = newDbFilePath(info);
            info.setDbCreated(false);
            LOG.logInfo("getDBfilePath()::newDBPath=" + dbFilePath, null);
        } else {
            File lastDbPath = new File(dbFilePath);
            if (PathUtils.isOnSdCard(context, dbFilePath) && !SdCardManager.isSdCardMounted(context)) {
                throw new IOException();
            } else if (!lastDbPath.exists()) {
                msg = "getDBfilePath()::++++++++++++++++lastFilePath not found: " + dbFilePath;
                LOG.logError(msg, null);
                ActionLog.logError(msg);
                throw new PathUnavailableException();
            } else if (!lastDbPath.canRead()) {
                msg = "getDBfilePath()::++++++++++++++++lastFilePath not readable: " + dbFilePath;
                LOG.logError(msg, null);
                ActionLog.logError(msg);
                throw new PathUnavailableException();
            } else {
                // Size is logged in thousands of bytes, truncated by integer division: a
                // 2,499,999-byte file logs as 2499 kB.
                long len = lastDbPath.length() / 1000L;
                LOG.logDebug("getDBfilePath()::++++++++++++++++lastFilePath exists: " + dbFilePath + ", size = " + len + "kB", null);
            }
        }
        return dbFilePath;
    }

    /**
     * Resets the account so the database is rebuilt and synced again. With tryToDeleteDB the file
     * and its journal are deleted and the stored path cleared; in every case the created flag is
     * cleared, the cleanup task runs, the provider cache and sync markers are cleared and an
     * app-initiated sync starts. The return value is computed after any deletion, so with
     * tryToDeleteDB and a successful path clear it is false; onCreate, passing false, gets true
     * when the stored file still exists on the SD card.
     */
    private static boolean handleDBCorruption(Context context, boolean tryToDeleteDB, Account account) {
        boolean dbMovedFromSd = false;

        try {
            AnalyticsTracker.trackError("internal_android_exception", "ENDBHelper", "handleDBCorruption", 0L /* value */);

            LOG.logError("handleDBCorruption()!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);

            if (tryToDeleteDB) {
                LOG.logDebug("Trying to delete corrupt DB", null);
                AnalyticsTracker.trackError("internal_android_exception", "ENDBHelper", "corruptDBDeletion", 0L /* value */);
                File dbFile = null;
                File dbFileJournal = null;
                // Any exception while deleting is caught and logged, so the finally block below
                // always gets to clear the stored path.
                try {
                    String dbPath = account.getInfo().getLastDbFilePath();
                    if (dbPath != null) {
                        dbFile = new File(dbPath);
                        if (dbFile.exists()) {
                            dbFile.delete();
                            LOG.logDebug("Deleted corrupt DB", null);
                        }
                        // also check for journal file
                        dbFileJournal = new File(dbPath + ".journal");
                        if (dbFileJournal.exists()) {
                            dbFileJournal.delete();
                            LOG.logDebug("Deleted corrupt DB journal", null);
                        }
                    }
                } catch (Exception ex) {
                    LOG.logError("Error while trying to delete corrupt DB", null);
                } finally {
                    // The path is cleared even when deletion fails. That way the next
                    // getDBFilePath makes a new path instead of throwing PathUnavailableException
                    // for the same file again.
                    try {
                        clearDBFilePath(account.getInfo());
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }

            // Read after any deletion above. With the path cleared it is false, so the SD-card
            // branch below runs only when the stored path survived, as when onCreate calls with
            // tryToDeleteDB false.
            dbMovedFromSd = hasExistingDbFile(context, account.getInfo());
            SharedPreferences prefs = AppPreferences.getPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();

            account.getInfo().setDbCreated(false);

            AppPrefs.cleanupTask.execute();

            // The stored path is dropped so that the next helper places a new database through the
            // path selection in getInstance.
            if (dbMovedFromSd) {
                LOG.logWarn("Attempting to move corrupt database to internal memory", null);
                AnalyticsTracker.trackError("internal_android_exception", "ENDBHelper", "moveCorruptDBFromSD", 0L /* value */);
                AppPrefs.corruptionMoveFlag.set(Boolean.FALSE);
                account.getInfo().setLastDbFilePath(null);
            }
            edit.apply();

            // A failure while clearing cached files is logged and does not stop the sync markers
            // from being reset or the sync from starting.
            try {
                ProviderCacheUtils.clearCache(context, account, true, null);
            } catch (FileUtils.FileOperationException e) {
                LOG.logError("handleDBCorruption: clearing the cache failed", e);
            }
            // The markers are reset before startSync is called, so the sync begins from the
            // cleared markers; the sync is started with the app context rather than the context
            // passed in.
            account.getInfo().clearSyncMarkers();
            SyncService.SyncOptions syncOptions = new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP);
            SyncService.startSync(Evernote.getAppContext(), syncOptions, "db corruption move to internal");
        } finally {
            try {
                if (Global.getFeatures().isDbReportEnabled()) {
                    EvernoteBroadcasts.sendEvernoteBroadcast(context, Global.getAccountManager()
                            .attachAccount(new Intent("com.obnevio.action.DB_CORRUPTED"), account));
                }
                ErrorReporter.reportException(new PathUnavailableException("Critical database corruption! Repair procedure run."));
            } catch (Throwable t) {
                LOG.logError("Failed to report exception ", t);
            }
        }
        return dbMovedFromSd;
    }

    /**
     * Returns true only when a path is stored and its file is missing or unreadable; with no
     * stored path it returns false. An SD-card path with the card unmounted gives an IOException
     * carrying the sd_not_reachable text instead of an answer. getInstance treats true as a
     * changed card and refuses to build the helper.
     */
    private static boolean isDBFileChanged(Context context, AppAccountInfo info) throws IOException {
        String lastFilePath = info.getLastDbFilePath();
        LOG.logDebug("isDBFileChanged()::lastFilePath in pref=" + lastFilePath, null);

        if (!TextUtils.isEmpty(lastFilePath)) {
            boolean onExternal = PathUtils.isOnSdCard(context, lastFilePath);

            File lastDBFile = new File(lastFilePath);
            if (onExternal && !SdCardManager.isSdCardMounted(context)) {
                throw new IOException(context.getString(R.string.sd_not_reachable));
            } else if (lastDBFile.exists() && lastDBFile.canRead()) {
                LOG.logDebug("isDBFileChanged()::+++++++++lastFilePath exists: " + lastFilePath, null);
                return false;
            } else {
                LOG.logDebug("isDBFileChanged()::+++++++++lastFilePath not found: " + lastFilePath, null);
                if (onExternal && !SdCardManager.isSdCardMounted(context)) {
                    throw new IOException(context.getString(R.string.sd_not_reachable));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the stored file exists and lies on the SD card; an existing file in internal
     * storage gives false. getInstance, openOrCreateDatabase and handleDBCorruption use it to
     * decide whether the SD card has to be checked.
     */
    private static boolean hasExistingDbFile(Context context, @NonNull AppAccountInfo info) {
        String lastFilePath = info.getLastDbFilePath();
        File f = lastFilePath != null ? new File(lastFilePath) : null;
        return f != null && f.exists() && PathUtils.isOnSdCard(context, lastFilePath);
    }

    /**
     * Builds the helper only when the account's database file can be placed or reached. It refuses
     * with IOException while the SD card is not ready or the stored SD file has gone, adopts an
     * existing internal database when no path is stored, and turns an unreachable stored path into
     * a corruption repair followed by a new path. Being synchronized on the class, two calls
     * cannot pick or reset the stored path at the same time.
     */
    public static synchronized DatabaseHelper getInstance(Context context, Account account) throws IOException {
        LOG.logDebug("getInstance()::", null);

        String dbFilePath;
        // A null default locale is replaced by Locale.US for the whole process before any database
        // work starts.
        Locale locale = Locale.getDefault();
        if (locale == null) {
            LOG.logDebug("locale is null+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);
            locale = Locale.US;
            Locale.setDefault(locale);
        } else {
            LOG.logDebug("locale is set=" + locale.toString(), null);
        }

        // True when neither feature flag forces business-only or SD-card storage,
        // StorageMigrationJob.TARGET_VERSION equals 12 and a path is stored. When it holds, the
        // block below always ends in an IOException: with the SD status text if there is one,
        // otherwise with the sdcard_mismatch text after a SDCARD_CHANGED broadcast.
        boolean dbOnInternalRequested = !Global.getFeatures().isBusinessOnly() && !Global.getFeatures().isSdCardRequired()
                && StorageMigrationJob.TARGET_VERSION == 12 && !TextUtils.isEmpty(account.getInfo().getLastDbFilePath());
        if (dbOnInternalRequested || hasExistingDbFile(context, account.getInfo())) {
            // A non-empty status text means the card is not in a usable state, and that text
            // becomes the exception message.
            final String sdCardStatusText = SdCardManager.getStatusText(context);
            if (!TextUtils.isEmpty(sdCardStatusText)) {
                LOG.logError("Won't create DB Helper because SD Card isn't available", null);
                ActionLog.logError("newInstance Won't create DB Helper because SD Card isn't available " + ErrorReporter.getCallerInfo(6, true));
                throw new IOException(sdCardStatusText);
            }

            // isDBFileChanged is consulted only when dbOnInternalRequested is false, and it may
            // itself throw when the stored SD path's card is unmounted.
            if (dbOnInternalRequested || isDBFileChanged(context, account.getInfo())) {
                LOG.logDebug("getInstance()::DBFileChanged", null);
                // Start the SD card error process
                Intent intent = new Intent("com.obnevio.action.SDCARD_CHANGED");
                Global.getAccountManager().attachAccount(intent, account);
                EvernoteBroadcasts.sendEvernoteBroadcast(context, intent);

                LOG.logError("Won't create DB Helper because SD Card changed", null);
                ActionLog.logError("newInstance Won't create DB Helper because SD Card changed " + ErrorReporter.getCallerInfo(6, true));
                throw new IOException(context.getString(R.string.sdcard_mismatch));
            } else {
                LOG.logDebug("getInstance()::DBFile NOT Changed", null);
            }
        }

        // With no stored path, a database already sitting in the default internal location is
        // adopted, provided it opens and stays readable. That keeps getDBFilePath from creating a
        // fresh timestamped file beside it.
        if (account.getInfo().getLastDbFilePath() == null) {
            // Only the default internal location is probed. checkInternalDataBase opens it without
            // creating it, so a missing file leaves the stored path null and getDBFilePath makes a
            // new name.
            String internalPath = context.getApplicationInfo().dataDir + "/databases/Evernote.db";
            if (checkInternalDataBase(internalPath)) {
                account.getInfo().setDbCreated(true);
                account.getInfo().setLastDbFilePath(internalPath);
            }
        }

        try {
            // Only PathUnavailableException is handled here; an IOException from an unmounted card
            // or an empty media path goes straight to the caller.
            dbFilePath = getDBFilePath(context, account.getInfo());
        } catch (PathUnavailableException e) {
            // the previous db file is no longer accessible, reset it and create a new path
            LOG.logError("newInstance():: the database file path is no longer accessible. Repairing the database!!", e);
            ActionLog.logError("newInstance():: the database file path is no longer accessible. Repairing the database!!");
            // The repair runs with deletion, which clears the stored path, so the new name below
            // does not point at the lost file. newDbFilePath can still throw IOException here.
            handleDBCorruption(context, true, account);
            LOG.logError("newInstance():: repair procedure complete. Now creating a new database file path...", null);
            dbFilePath = newDbFilePath(account.getInfo());
            // The flag has to be false when onCreate runs on the new file, or onCreate would take
            // it for a lost database and run the repair again.
            account.getInfo().setDbCreated(false);
        }
        // SQLiteOpenHelper opens an in-memory database for a null name, which would lose all data
        // on close, so a null path is refused with an IOException instead.
        if (dbFilePath == null) {
            String msg = "newInstance():: account DB file path IS NULL!!! Will create in-memory database"
                            + " if left to continue. Aborting database creation! ";
            ActionLog.logError(msg);
            throw new IOException(msg);
        } else {

            return new DatabaseHelper(context, account, dbFilePath);
        }
    }

    // Helper function to pre-populate smart notebook default tag ids for which names are specified
    public static void populateSmartTags(AppAccountInfo accountInfo, SQLiteDatabase db) {
        // Links sticker rows to default tags by position: the n-th name left after
        // removeEmptyStrings goes with Stickers.ids[n], so the ids array needs at least as many
        // entries as there are names. An existing tag with that name, compared without case, is
        // reused; otherwise a new one is inserted. smart_tags_table and tags_table must already
        // exist.
        String defaultNameArray[] = Evernote.getAppContext().getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag);
        defaultNameArray = CollectionUtils.removeEmptyStrings(defaultNameArray, false);
        // Counted after empty names are removed, so guidArray and both loops agree on the length.
        int tagCount = defaultNameArray.length;
        String guidArray[] = new String[tagCount];
        for (int count = 0; count < defaultNameArray.length; ++count) {
            Cursor c = null;
            try {
                c = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)",
                        new String[]{defaultNameArray[count]});
                // A tag found by name keeps its guid, so a second run inserts no new tag; when
                // several rows match without case, the first one returned is used.
                if (c != null && c.moveToFirst() && c.getCount() > 0) {
                    guidArray[count] = c.getString(0);
                } else {
                    guidArray[count] = Evernote.generateUuid();
                    // Positional insert into tags_table in the column order onCreate defines:
                    // guid, parent_guid NULL, name, usn 0, dirty 1.
                    db.execSQL("INSERT INTO tags_table VALUES ( ?,NULL,?,0,1);",
                            new Object[]{guidArray[count], defaultNameArray[count]});
                }
            } finally {
                if (null != c)
                    c.close();
            }
        }

        // Only rows whose sticker_id is one of the first tagCount ids are updated; any other
        // sticker rows keep a NULL tag_guid.
        for (int count = 0; count < tagCount; ++count) {
            String defaultRow = new StringBuilder().append("UPDATE smart_tags_table SET tag_guid = '")
                    .append(guidArray[count])
                    .append("' WHERE sticker_id = ").append(SmartNotebookSettingsActivity.Stickers.ids[count]).toString();
            db.execSQL(defaultRow);
        }

        // Append def notebook guid from accountInfo if set
        String defNb = accountInfo.getDefaultNotebookGuid();
        // Only rows still without a notebook get the account's default notebook, so a notebook set
        // earlier is kept; with no default stored nothing changes.
        if (!TextUtils.isEmpty(defNb)) {
            db.execSQL("UPDATE smart_tags_table SET notebook_guid = '" + defNb + "' WHERE notebook_guid IS NULL");
        }
    }

    /**
     * Probes a database file. It opens it read-write without the create flag, so a missing or
     * unopenable file returns false at once. An open transaction is ended and VACUUM is run, with
     * errors only logged; the result is whether the file still exists and is readable after
     * closing, not whether VACUUM succeeded.
     */
    private static boolean checkInternalDataBase(String pathToDB) {
        LOG.logInfo("checkInternalDataBase()" + pathToDB, null);
        SQLiteDatabase db;
        try {
            db = SQLiteDatabase.openDatabase(pathToDB, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            LOG.logError("checkInternalDataBase::opening error" + e.toString(), null);
            return false;
        }
        if (db != null) {
            try {
                LOG.logDebug("inTransaction=" + db.inTransaction(), null);
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                if (db.isDbLockedByCurrentThread()) {
                    LOG.logDebug("Internal db is locked", null);
                }
                // VACUUM rewrites the whole file, so SQLite reads every page; a failure is logged
                // but does not change the return value.
                db.execSQL("VACUUM");
            } catch (Exception e) {
                LOG.logError("checkInternalDataBase::operation error" + e.toString(), null);
            } finally {
                db.close();
            }
            File dbFile = new File(pathToDB);
            return dbFile.exists() && dbFile.canRead();
        } else {
            return false;
        }
    }

    /**
     * Version 51 step: merges note_app_data and linked_note_app_data into the general map tables,
     * setting map_type to the APP_DATA kind and value to NULL for every copied row, then drops the
     * old tables. It runs in one transaction, and both old tables must exist, since DROP TABLE
     * without IF EXISTS throws otherwise.
     */
    private void upgradeNoteAttribsMapTables(SQLiteDatabase db) {
        LOG.logDebug("upgradeToVersion4_2", null);

        db.beginTransaction();
        try {

            LOG.logDebug("upgrading table:note_attribs_map_data", null);
            db.execSQL("CREATE TABLE IF NOT EXISTS note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT ,map_type TEXT NOT NULL, PRIMARY KEY (guid,key));");

            NoteDataKind appData = NoteDataKind.APP_DATA;
            // The kind value is spliced in double quotes, which SQLite accepts as a string literal
            // when it names no column, so map_type receives the text itself.
            db.execSQL("INSERT INTO note_attribs_map_data(guid,key,value,map_type) SELECT guid,key, NULL, \""
                    + appData.getValue() + "\" FROM note_app_data;");

            LOG.logDebug("upgrading table:linked_note_attribs_map_data", null);
            db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT,map_type TEXT NOT NULL,linked_notebook_guid VARCHAR(36) NOT NULL, PRIMARY KEY ( guid , key , linked_notebook_guid));");

            db.execSQL("INSERT INTO linked_note_attribs_map_data(guid,key,value,map_type,linked_notebook_guid) SELECT guid,key,NULL, \""
                    + appData.getValue() + "\",linked_notebook_guid FROM linked_note_app_data;");

            LOG.logDebug("dropping tables", null);
            db.execSQL("DROP TABLE note_app_data");
            db.execSQL("DROP TABLE linked_note_app_data");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 55 step: rebuilds linked_notebooks in the basic layout, carrying the old writeable
     * column into permissions, then rewrites each row's permissions from that value. In every
     * outcome the finally block sets SYNC_LINKED_NOTEBOOKS on the active account from the account
     * manager, which need not be this helper's account field.
     */
    private void upgradeLinkedNotebooksTable(SQLiteDatabase db) {
        LOG.logDebug("upgradeToVersion4_4_LinkedNotebookTable", null);

        db.beginTransaction();
        try {
            createBasicLinkedNotebooksTable(db, "linked_notebooks_temp");

            // business_id, stack and dirty start NULL; permissions holds the old writeable flag
            // only until the loop below replaces it.
            db.execSQL("INSERT INTO linked_notebooks_temp( guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,notebook_guid,notestore_url,web_prefix_url,business_id,stack,dirty,permissions) SELECT guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode,notebook_guid,notestore_url,web_prefix_url, NULL , NULL , NULL , writeable FROM linked_notebooks;");
            db.execSQL("DROP TABLE linked_notebooks");
            db.execSQL("ALTER TABLE linked_notebooks_temp RENAME TO linked_notebooks");

            //fix the permissions
            Cursor linkedNotebooks = db.query("linked_notebooks",
                    new String[]{"guid", "permissions"}, null,
                    null, null, null, null);
            // Each row gets one of two fixed masks: 15858 when the carried flag is 1, 16776703 for
            // any other value, including NULL, which getInt reads as 0.
            if (linkedNotebooks != null) {
                if (linkedNotebooks.moveToFirst()) {
                    do {
                        boolean isWritable = linkedNotebooks.getInt(1) == 1;
                        ContentValues values = new ContentValues();
                        int permission;
                        if (isWritable) {
                            permission = 15858;
                        } else {
                            permission = 16776703;
                        }
                        values.put("permissions", permission);
                        // Rows are matched by guid, the primary key, so each update touches only
                        // the row the cursor is on.
                        db.update("linked_notebooks", values, "guid =? ", new String[]{linkedNotebooks.getString(0)});
                    } while (linkedNotebooks.moveToNext());
                }
                linkedNotebooks.close();
            }
            db.setTransactionSuccessful();
        } finally {
            // The flag is set even when the rebuild failed and its transaction was rolled back.
            db.endTransaction();
            Account account = Global.getAccountManager().getAccount();
            if (account.isActive()) {
                account.getInfo().setFlag(AppAccountInfo.BackgroundTask.SYNC_LINKED_NOTEBOOKS);
            }
        }
    }


    /**
     * Appends the columns shared by the linked notes layouts to a CREATE statement already opened
     * with the table name and a parenthesis. The text ends in a comma, so the caller must add at
     * least one column and close the statement; both callers add linked_notebook_guid and the
     * (linked_notebook_guid, guid) key. Returns the same builder it was given.
     */
    static private StringBuilder commonCreateLinkedNotesTables(StringBuilder sql) {
        sql.append("guid VARCHAR(36),")
                .append("notebook_guid VARCHAR(36) NOT NULL,")
                .append("title VARCHAR(255) NOT NULL,")
                .append("content_length INTEGER NOT NULL,")
                .append("content_hash char(16) NOT NULL,")
                .append("created INTEGER NOT NULL,")
                .append("updated INTEGER NOT NULL,")
                .append("deleted INTEGER NOT NULL DEFAULT 0,")
                .append("is_active INTEGER NOT NULL,")
                .append("usn INTEGER NOT NULL,")
                .append("cached INTEGER NOT NULL,")
                .append("dirty INTEGER NOT NULL,")
                .append("city TEXT,")
                .append("state TEXT,")
                .append("country TEXT,")
                .append("subject_date INTEGER,")
                .append("latitude REAL,")
                .append("longitude REAL,")
                .append("altitude REAL,")
                .append("author TEXT,")
                .append("source TEXT,")
                .append("source_url TEXT,")
                .append("source_app TEXT,")
                .append("task_date INTEGER,")
                .append("task_complete_date INTEGER,")
                .append("task_due_date INTEGER,")
                .append("place_name TEXT,")
                .append("content_class TEXT,")
                .append("note_share_date INTEGER, ")
                .append("note_share_key TEXT, ");
        return sql;
    }

    /**
     * Version 56 step: rebuilds linked_notes with note_share_date and note_share_key, NULL for
     * every existing row, and recreates the two indexes, which were removed when the old table was
     * dropped.
     */
    private void upgradeNotesTable(SQLiteDatabase db) {
        LOG.logDebug("upgradeToVersion4_4_NoteTable", null);

        db.beginTransaction();
        try {
            createLinkedNotesTable(db, "linked_notes_temp");

            db.execSQL("INSERT INTO linked_notes_temp( guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,is_active,usn,cached,dirty,city,state,country,subject_date,latitude,longitude,altitude,author,source,source_url,source_app,task_date,task_complete_date,task_due_date,place_name,content_class,note_share_date,note_share_key,linked_notebook_guid) SELECT guid,notebook_guid,title,content_length,content_hash,created,updated,deleted,is_active,usn,cached,dirty,city,state,country,subject_date,latitude,longitude,altitude,author,source,source_url,source_app,task_date,task_complete_date,task_due_date,place_name,content_class, NULL , NULL ,linked_notebook_guid FROM linked_notes;");
            db.execSQL("DROP TABLE linked_notes");
            db.execSQL("ALTER TABLE linked_notes_temp RENAME TO linked_notes");

            //create notes indices
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 77 step in two phases. The table rebuild adds res_guid as NULL and bit_mask as 0
     * inside a transaction. The post-it scan runs after that transaction ends and catches every
     * Throwable, so a failure there is logged and the upgrade goes on. For each resource keyed
     * postit, in personal and then linked app data, its notes' snippets get image/jpeg, the
     * resource guid, and bit_mask 0 for personal or 1 for linked.
     */
    private void upgradeSnippetsTable(SQLiteDatabase db) {
        LOG.logDebug("upgradeToVersion5_6_1", null);

        db.beginTransaction();
        try {
            LOG.logDebug("upgradeToVersion5_6_1:creating temp table", null);
            createSnippetsTable(db, "snippets_table_new");
            LOG.logDebug("upgradeToVersion5_6_1:created temp table", null);

            db.execSQL("INSERT INTO snippets_table_new SELECT note_guid ,usn ,mime_type ,res_count ,has_multiple_mime_types ,snippet ,null AS res_guid,0 AS bit_mask FROM snippets_table;");
            LOG.logDebug("upgradeToVersion5_6_1:inserted rows from old to new table", null);
            db.execSQL("DROP TABLE snippets_table");
            LOG.logDebug("upgradeToVersion5_6_1:drop old table", null);
            db.execSQL("ALTER TABLE snippets_table_new RENAME TO snippets_table");
            LOG.logDebug("upgradeToVersion5_6_1:renamed new table", null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Query resources for post it and update their snippets in db
        Cursor resourcesCursor = null;
        Cursor resGuidCursor = null;
        try {
            LOG.logDebug("upgradeToVersion5_6_1:scanning for existing post it:personal", null);

            // find personal notes
            resourcesCursor = db.query("resource_app_data",
                    new String[]{"guid"},
                    "key=?",
                    new String[]{"postit"}, null, null, null);
            if (resourcesCursor != null && resourcesCursor.moveToFirst()) {
                while (!resourcesCursor.isAfterLast()) {
                    String postItResGuid = resourcesCursor.getString(0);
                    if (!TextUtils.isEmpty(postItResGuid)) {
                        // The inner cursor variable is reused for every outer row, so the previous
                        // cursor is closed before each new query.
                        if (resGuidCursor != null) {
                            resGuidCursor.close();
                        }
                        resGuidCursor = db.query("resources",
                                new String[]{"note_guid"},
                                "guid=?",
                                new String[]{postItResGuid}, null, null, null);
                        if (resGuidCursor != null && resGuidCursor.moveToFirst()) {
                            while (!resGuidCursor.isAfterLast()) {
                                String noteGuid = resGuidCursor.getString(0);
                                if (!TextUtils.isEmpty(noteGuid)) {
                                    ContentValues noteVal = new ContentValues();
                                    noteVal.put("mime_type", "image/jpeg");
                                    noteVal.put("res_guid", postItResGuid);
                                    int bitmask = 0;
                                    noteVal.put("bit_mask", bitmask);
                                    // The bit_mask=0 condition skips rows already set to 1 by a
                                    // linked match; personal matches leave bit_mask at 0, so a
                                    // later match for the same note can still overwrite them.
                                    int rows = db.update(
                                            "snippets_table",
                                            noteVal,
                                            "note_guid=? AND bit_mask=0",
                                            new String[]{noteGuid});
                                    LOG.logDebug("upgradeToVersion5_6_1:post it snippet updated for note guid = " + noteGuid + " rows changed = " + rows, null);
                                }
                                resGuidCursor.moveToNext();
                            }
                        }
                    }
                    resourcesCursor.moveToNext();
                }
            }
            // Closed and nulled between the two passes, so the finally block does not close them a
            // second time.
            if (resourcesCursor != null) {
                resourcesCursor.close();
                resourcesCursor = null;
            }

            if (resGuidCursor != null) {
                resGuidCursor.close();
                resGuidCursor = null;
            }

            LOG.logDebug("upgradeToVersion5_6_1:done scanning for existing post it:personal", null);

            LOG.logDebug("upgradeToVersion5_6_1:scanning for existing post it:linked", null);
            // find linked notes
            resourcesCursor = db.query("linked_resource_app_data",
                    new String[]{"guid"},
                    "key=?", new String[]{"postit"}, null, null, null);
            if (resourcesCursor != null && resourcesCursor.moveToFirst()) {
                while (!resourcesCursor.isAfterLast()) {
                    String postItResGuid = resourcesCursor.getString(0);
                    if (!TextUtils.isEmpty(postItResGuid)) {
                        if (resGuidCursor != null) {
                            resGuidCursor.close();
                        }
                        resGuidCursor = db.query("linked_resources", new String[]{"note_guid"},
                                "guid=?",
                                new String[]{postItResGuid}, null, null, null);
                        if (resGuidCursor != null && resGuidCursor.moveToFirst()) {
                            while (!resGuidCursor.isAfterLast()) {
                                String noteGuid = resGuidCursor.getString(0);
                                if (!TextUtils.isEmpty(noteGuid)) {
                                    ContentValues noteVal = new ContentValues();
                                    noteVal.put("mime_type", "image/jpeg");
                                    noteVal.put("res_guid", postItResGuid);
                                    int bitmask = 1;
                                    noteVal.put("bit_mask", bitmask);
                                    int rows = db.update(
                                            "snippets_table",
                                            noteVal,
                                            "note_guid=? AND bit_mask=0",
                                            new String[]{noteGuid});
                                    LOG.logDebug("upgradeToVersion5_6_1:post it snippet updated for linked note guid = " + noteGuid + " rows changed = " + rows, null);
                                }
                                resGuidCursor.moveToNext();
                            }
                        }
                    }
                    resourcesCursor.moveToNext();
                }
            }
            if (resourcesCursor != null) {
                resourcesCursor.close();
                resourcesCursor = null;
            }
            if (resGuidCursor != null) {
                resGuidCursor.close();
                resGuidCursor = null;
            }

            LOG.logDebug("upgradeToVersion5_6_1:done scanning for existing post it:linked", null);
        } catch (Throwable e) {
            LOG.logError("upgradeToVersion5_6_1:", e);
        } finally {
            if (resourcesCursor != null) {
                try {
                    resourcesCursor.close();
                } catch (Throwable t) {
                }
            }

            if (resGuidCursor != null) {
                try {
                    resGuidCursor.close();
                } catch (Throwable t) {
                }
            }
        }
        LOG.logDebug("upgradeToVersion5_6_1:done", null);
    }

    /**
     * Version 80 step: rebuilds sync_errors with usn, time, content_hash, title_hash and
     * recoverable_err, giving copied rows 0, 0, NULL, NULL and 0.
     */
    private void upgradeSyncErrorsTable(SQLiteDatabase db) {
        final String OLD_TABLE_NAME = "sync_errors";
        final String NEW_TABLE_NAME = "sync_errors_new";

        LOG.logDebug("upgradeToVersion5_7_1:", null);

        db.beginTransaction();
        try {
            LOG.logDebug("upgradeToVersion5_7_1:creating table:" + NEW_TABLE_NAME, null);
            createSyncErrorsTable(db, NEW_TABLE_NAME);
            LOG.logDebug("upgradeToVersion5_7_1:created table:" + NEW_TABLE_NAME, null);

            // CREATE TABLE IF NOT EXISTS keeps a sync_errors_new table already present, so it is
            // emptied before the copy; leftover rows could otherwise collide with copied ones on
            // the primary key.
            db.execSQL("DELETE FROM " + NEW_TABLE_NAME + ";");

            db.execSQL("INSERT INTO sync_errors_new SELECT guid ,linked_notebook_guid ,type ,date ,count ,error ,0 AS usn ,0 AS time ,NULL AS content_hash ,NULL AS title_hash ,0 AS recoverable_err FROM sync_errors;");

            LOG.logDebug("upgradeToVersion5_7_1:inserted rows from old to new table", null);

            db.execSQL("DROP TABLE " + OLD_TABLE_NAME);
            LOG.logDebug("upgradeToVersion5_7_1:drop old table", null);

            db.execSQL("ALTER TABLE " + NEW_TABLE_NAME + " RENAME TO " + OLD_TABLE_NAME);
            LOG.logDebug("upgradeToVersion5_7_1:renamed new table", null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Version 81 step: rebuilds linked_notebooks in the full layout, copying all existing columns
     * by position and giving user_id 0. It needs the version 67 step to have added the
     * subscription columns and share_id, since the SELECT names them.
     */
    private void upgradeLinkedNotebooksSubscription(SQLiteDatabase db) {
        final String OLD_TABLE_NAME = "linked_notebooks";
        final String NEW_TABLE_NAME = "linked_notebooks_new";

        LOG.logDebug("upgradeToVersion5_7_1_1:", null);

        db.beginTransaction();
        try {
            LOG.logDebug("upgradeToVersion5_7_1_1:creating table:" + NEW_TABLE_NAME, null);
            createLinkedNotebooksTable(db, NEW_TABLE_NAME);
            LOG.logDebug("upgradeToVersion5_7_1_1:created table:" + NEW_TABLE_NAME, null);

            db.execSQL("DELETE FROM " + NEW_TABLE_NAME + ";");

            db.execSQL("INSERT INTO linked_notebooks_new SELECT guid,usn,share_name ,user_name ,shard_id ,share_key ,uri ,uploaded ,sync_mode ,notebook_guid ,notestore_url ,web_prefix_url ,stack ,dirty ,permissions ,business_id ,subscription_settings ,are_subscription_settings_dirty ,share_id ,0 AS user_id FROM linked_notebooks;");

            LOG.logDebug("upgradeToVersion5_7_1_1:inserted rows from old to new table", null);

            db.execSQL("DROP TABLE " + OLD_TABLE_NAME);
            LOG.logDebug("upgradeToVersion5_7_1_1:drop old table", null);

            db.execSQL("ALTER TABLE " + NEW_TABLE_NAME + " RENAME TO " + OLD_TABLE_NAME);
            LOG.logDebug("upgradeToVersion5_7_1_1:renamed new table", null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @SneakyThrows
    public synchronized SQLiteDatabase openOrCreateDatabase(boolean attemptRecovery) {
        if (!account.isActive()) {
            LOG.logError("onUpgrade() account mismatch", null);
            throw new IOException();
        }
        SQLiteDatabase db = null;
        try {
            db = super.getWritableDatabase();
            if (AppPrefs.Test.forceDbOpenError.isEnabled()) {
                throw new RuntimeException("FORCING DB OPEN ERROR");
            }
            // A read-only handle is returned right after the broadcast, skipping the recovery
            // logic below.
            if (db.isReadOnly()) {
                Intent intent = new Intent("com.obnevio.action.DB_READ_ONLY");
                Global.getAccountManager().attachAccount(intent, account);
                EvernoteBroadcasts.sendEvernoteBroadcast(appContext, intent);
                return db;
            }
        } catch (Throwable e) {
            Throwable error = e;
            if (!attemptRecovery) {
                LOG.logError("getWritableDatabase(): not attempting exception recovery", null);
                return null;
            }
            LOG.logError("getWritableDatabase()", error);
            // The SD checks come first, so a card that is only missing or still being checked
            // returns null without reporting an error or touching the database.
            boolean dbOnSdCard = hasExistingDbFile(Evernote.getAppContext(), account.getInfo());
            if (dbOnSdCard && !SdCardManager.isSdCardMounted(appContext)) {
                return null;
            }
            if (dbOnSdCard && appContext.getString(R.string.checking_sdcard).equals(SdCardManager.getStatusText(appContext))) {
                return null;
            }
            // A StackOverflowError is treated as corruption, so on a database created earlier it
            // leads to the deleting repair rather than the failure broadcast.
            if (error instanceof StackOverflowError) {
                error = new SQLiteDatabaseCorruptException("stack overflow error");
            }
            try {
                if (Global.getAccountManager().isLoggedIn()) {
                    ErrorReporter.reportException(error);
                }
            } catch (Exception ignored) {
            }
            // isDbCreated separates a failing existing database from a failed first creation. Only
            // corruption of an existing one triggers handleDBCorruption with deletion; every other
            // case, including corruption during creation, sends DB_OPEN_CREATION_FAILED with the
            // opening or creation text followed by the error.
            boolean dbOpened = account.getInfo().isDbCreated();
            LOG.logError("openOrCreateDatabase()::isOpen=" + dbOpened + "::Exception" + error.toString(), error);
            if (dbOpened && error instanceof SQLiteDatabaseCorruptException) {
                handleDBCorruption(appContext, true, account);
            } else {
                Intent intent = new Intent("com.obnevio.action.DB_OPEN_CREATION_FAILED");
                Global.getAccountManager().attachAccount(intent, account);
                intent.putExtra(Intent.EXTRA_TEXT,
                        (dbOpened ? appContext.getString(R.string.db_opening_failed)
                                : appContext.getString(R.string.db_creation_failed))
                                + "\n" + error.toString());
                EvernoteBroadcasts.sendEvernoteBroadcast(appContext, intent);
            }
        }
        // After a failure db is null when super threw before assigning it, and non-null when the
        // error came after super returned, as with the forced test error.
        return db;
    }

    /**
     * Every plain getWritableDatabase call goes through the recovery path, so callers can get null
     * where the base method would have thrown.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return openOrCreateDatabase(true);
    }

    /**
     * Both values are reset together, so the next getDBFilePath creates a new timestamped path.
     */
    public static void clearDBFilePath(AppAccountInfo info) {
        LOG.logDebug("clearDBFilePath()", null);
        info.setLastDbFilePath(null);
        info.setDbCreated(false);
    }

    /**
     * Linked counterpart of the thumbnail table; the key (linked_notebook_guid, note_guid) lets
     * the same note guid appear once per linked notebook.
     */
    private static void createLinkedNoteThumbnailsTable(SQLiteDatabase db, String linkedNoteThumbnailTableName) {

        //create linked notebook thumbnail table
        db.execSQL("CREATE TABLE IF NOT EXISTS " + linkedNoteThumbnailTableName + " (" +
                "note_guid VARCHAR(36) NOT NULL," +
                "mime_type VARCHAR(256)," +
                "usn INTEGER NOT NULL," +
                "linked_notebook_guid VARCHAR(36) NOT NULL," +
                "download_failure_count INTEGER NOT NULL,PRIMARY KEY (linked_notebook_guid,note_guid));");
    }

    /**
     * Linked notes layout without creator columns, used by the version 56 step in
     * upgradeNotesTable.
     */
    private static void createLinkedNotesTable(SQLiteDatabase db, String linkedNotesTableName) throws SQLException {

        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(linkedNotesTableName).append(" (");
        commonCreateLinkedNotesTables(sql);
        sql.append("linked_notebook_guid VARCHAR(36) NOT NULL,PRIMARY KEY (linked_notebook_guid,guid));");
        db.execSQL(sql.toString());
    }

    /**
     * Layout with creator_id and last_editor_id, both NOT NULL with default 0, placed after
     * linked_notebook_guid; the version 74 step copies into it by position and supplies 0, 0 for
     * the two new columns.
     */
    private static void createLinkedNotesTableWithCreator(SQLiteDatabase db, String linkedNotesTableName) throws SQLException {

        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(linkedNotesTableName).append(" (");
        commonCreateLinkedNotesTables(sql);
        sql.append("linked_notebook_guid VARCHAR(36) NOT NULL,")
                .append("creator_id INTEGER NOT NULL DEFAULT 0, ")
                .append("last_editor_id INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (linked_notebook_guid,guid));");
        db.execSQL(sql.toString());
    }

    /**
     * Key is (guid, key, linked_notebook_guid), so a resource holds one value per key within each
     * linked notebook.
     */
    private static void createLinkedResourceAppDataTable(SQLiteDatabase db, String linkedResourceAppDataTableName) throws SQLException {

        db.execSQL("CREATE TABLE IF NOT EXISTS " + linkedResourceAppDataTableName + " (" +
                "guid VARCHAR(36) NOT NULL," +
                "linked_notebook_guid VARCHAR(36) NOT NULL," +
                "key TEXT NOT NULL," +
                "value TEXT, PRIMARY KEY ( guid , key , linked_notebook_guid));");
    }

    /**
     * Unlike the personal table, mime and length are NOT NULL and guid is keyed together with
     * linked_notebook_guid. linked_notebook_guid sits before reco_cached, and the version 76 copy
     * follows this order.
     */
    private static void createLinkedResourcesTable(SQLiteDatabase db, String resourceTableName) throws SQLException {

        db.execSQL("CREATE TABLE IF NOT EXISTS " + resourceTableName + " (" +
                "guid VARCHAR(36)," +
                "note_guid VARCHAR(36) NOT NULL," +
                "resource_file VARCHAR(256)," +
                "mime VARCHAR(256) NOT NULL," +
                "width INTEGER," +
                "height INTEGER," +
                "usn INTEGER," +
                "hash char(16) NOT NULL," +
                "cached INTEGER NOT NULL," +
                "length INTEGER NOT NULL," +
                "dirty INTEGER NOT NULL," +
                "has_recognition INTEGER NOT NULL," +
                "source_url TEXT," +
                "timestamp INTEGER," +
                "latitude REAL," +
                "longitude REAL," +
                "altitude REAL," +
                "camera_make TEXT," +
                "camera_model TEXT," +
                "filename TEXT," +
                "attachment INTEGER," +
                "linked_notebook_guid VARCHAR(36) NOT NULL," +
                "reco_cached INTEGER NOT NULL," +
                "ink_signature TEXT,PRIMARY KEY (linked_notebook_guid,guid));");
    }

    /**
     * Called by SQLiteOpenHelper for a file whose schema version is 0, inside the transaction it
     * opens for the setup. A set created flag means a database this account already had is gone,
     * so the corruption handling runs without deleting; if that reports the stored file still on
     * the SD card, a resync is requested and the method returns before creating tables. Otherwise
     * the full schema is built and the path and flag are recorded.
     */
    @Override
    @SneakyThrows
    public void onCreate(SQLiteDatabase db) {
        if (!account.isActive()) {
            LOG.logError("Won't create DB because not logged in", null);
            throw new IOException();
        }

        boolean dbAlreadyCreated = account.getInfo().isDbCreated();

        LOG.logDebug("onCreate() version=" + db.getVersion() + " dbAlreadyCreated=" + dbAlreadyCreated, null);
        if (dbAlreadyCreated) {
            // onCreate ran again for a database that had already been created
            LOG.logError("LOOKS LIKE THE PLATFORM DELETED THE DB BECAUSE OF CORRUPTION!!!!!!!!!!", null);
            LOG.logError("NOW WE HAVE TO RESYNC EVERYTHING", null);
            boolean dbWasMoved = DatabaseHelper.handleDBCorruption(appContext, false, account);
            if (dbWasMoved) {
                account.requestResync();
                return;
            } //else recreate all tables
        }

        // Create all the tables and associated indexes
        WorkspaceToNotebookTableUpgrade.createTable(db);
        WorkspacesTableUpgrade.createTable(db);
        WorkspaceMembershipTableUpgrade.createTable(db);
        UploadStateTableUpgrade.createTable(db);


        StringGroupingLookupTableUpgrade.createTable(db);
        SearchDefinitionsTableUpgrade.createTable(db);
        // search_results has no IF NOT EXISTS, so this statement fails if a table of that name is
        // already there; the version 71 step creates it with the same definition.
        db.execSQL("CREATE TABLE search_results (_id INTEGER PRIMARY KEY AUTOINCREMENT,search_def_id INTEGER NOT NULL,guid TEXT NOT NULL);");


        NotebooksTableUpgrade.createTable(db);

        SavedSearchesTableUpgrade.createTable(db);
        SearchHistoryTableUpgrade.createTable(db);


        // tags_table is created before createSmartTagsTable further down, which counts its rows.
        // The UNIQUE constraint on name compares case-sensitively, while populateSmartTags looks
        // names up without case.
        db.execSQL("CREATE TABLE IF NOT EXISTS tags_table (guid VARCHAR(36) PRIMARY KEY,parent_guid VARCHAR(36),name VARCHAR(100) NOT NULL UNIQUE,usn INTEGER NOT NULL,dirty INTEGER NOT NULL);");

        db.execSQL("CREATE TABLE IF NOT EXISTS error_log_table (id INTEGER PRIMARY KEY AUTOINCREMENT,operation VARCHAR(64) NOT NULL,err_time INTEGER NOT NULL,message VARCHAR(4096));");


        NotesTableUpgrade.createTable(db);

        db.execSQL("CREATE TABLE IF NOT EXISTS note_tag (note_guid VARCHAR(36) NOT NULL,tag_guid VARCHAR(36) NOT NULL,PRIMARY KEY (note_guid,tag_guid));");

        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON note_tag(note_guid, tag_guid);");

        // This second index has the columns in reverse order, covering lookups by tag guid.
        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON note_tag(tag_guid, note_guid);");

        createResourcesTable(db, "resources");
        db.execSQL("CREATE INDEX IF NOT EXISTS resources_note_guid ON resources (note_guid);");

        db.execSQL("CREATE TABLE IF NOT EXISTS guid_updates (_id INTEGER PRIMARY KEY AUTOINCREMENT, usn INTEGER NOT NULL, new_guid VARCHAR(36) NOT NULL, old_guid VARCHAR(36) NOT NULL);");


        //create linked notebooks table
        RemoteNotebooksTableUpgrade.createTable(db);

        LinkedNotesTableUpgrade.createTable(db);

        LinkedTagsTableUpgrade.createTable(db);


        // Keyed per linked notebook, so the same note and tag guids can appear under different
        // linked notebooks.
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_tag (note_guid VARCHAR(36) NOT NULL,tag_guid VARCHAR(36) NOT NULL,linked_notebook_guid VARCHAR(36) NOT NULL,PRIMARY KEY (linked_notebook_guid,note_guid,tag_guid));");

        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON linked_note_tag(note_guid, tag_guid);");

        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON linked_note_tag(tag_guid, note_guid);");

        createLinkedResourcesTable(db, "linked_resources");
        db.execSQL("CREATE INDEX IF NOT EXISTS linked_resources_note_guid ON linked_resources (note_guid);");

        db.execSQL("CREATE TABLE IF NOT EXISTS linked_search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,query TEXT NOT NULL UNIQUE,updated INTEGER,linked_notebook_guid VARCHAR(36));");

        // create the sync state table
        SyncStateTableUpgrade.createTable(db);

        // create the sync error table
        createSyncErrorsTable(db, "sync_errors");

        //create the reports table
        DataLossReportsTableUpgrade.createTable(db);

        // create full text search index table; failures are ignored since fts3 may be unavailable
        try {
            db.execSQL("CREATE VIRTUAL TABLE search_index USING fts3 (note_guid VARCHAR(36) NOT NULL,content_id VARCHAR(36),dirty INTEGER NOT NULL,keywords);");
        } catch (Exception e) {
        }

        // attributes
        db.execSQL("CREATE TABLE IF NOT EXISTS note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT ,map_type TEXT NOT NULL, PRIMARY KEY (guid,key));");

        // Both map tables use the same definitions as upgradeNoteAttribsMapTables, so new files
        // and upgraded ones end with the same layout.
        db.execSQL("CREATE TABLE IF NOT EXISTS linked_note_attribs_map_data (guid VARCHAR(36) NOT NULL,key TEXT NOT NULL,value TEXT,map_type TEXT NOT NULL,linked_notebook_guid VARCHAR(36) NOT NULL, PRIMARY KEY ( guid , key , linked_notebook_guid));");

        createResourceAppDataTable(db, "resource_app_data");
        createLinkedResourceAppDataTable(db, "linked_resource_app_data");

        // shortcuts
        db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts (shortcut_order INTEGER NOT NULL,shortcut_type VARCHAR NOT NULL,identifier VARCHAR(100),linked_notebook_guid VARCHAR(36));");

        // A second shortcut with the same type and identifier is rejected by this index; rows with
        // a NULL identifier do not collide with each other.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shortcuts_identifier ON shortcuts(shortcut_type,identifier);");


        db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_log(shortcut_type VARCHAR NOT NULL,identifier VARCHAR(36),linked_notebook_guid VARCHAR(36),caused_local_modification integer default 0);");

        // add the snippets table
        createSnippetsTable(db, "snippets_table");

        // add smart notebook stickers
        createSmartTagsTable(db, "smart_tags_table");

        UserInfoTableUpgrade.createTable(db);
        SharedNotebookTableUpgrade.createTable(db);
        IdentitiesTableUpgrade.createTable(db);
        MessageAttachmentsTableUpgrade.createTable(db);
        MessagesTableUpgrade.createTable(db);
        MessageThreadParticipantsTableUpgrade.createTable(db);
        MessageThreadsTableUpgrade.createTable(db);
        MessageThreadChangesTableUpgrade.createTable(db);
        OutboundMessageThreadsTableUpgrade.createTable(db);
        OutboundMessagesTableUpgrade.createTable(db);
        OutboundMessageAttachmentsTableUpgrade.createTable(db);
        OutboundThreadContactsTableUpgrade.createTable(db);
        UserProfileTableUpgrade.createTable(db);
        SharedNotesTableUpgrade.createTable(db);
        OutboundMessageThreadChangesTableUpgrade.createTable(db);
        OutboundReshareRecipientsTableUpgrade.createTable(db);
        DuplicateRemoteNotebooksTableUpgrade.createTable(db);
        // The websocket table receives DATABASE_VERSION, the version this file is being created
        // at.
        WebSocketTable.INSTANCE.createTable(db, "websocket", DATABASE_VERSION);
        TaskNoteTableUpgrade.createTable(db);
        LibrarySchema.createAndUpgrade(db);

        // Recording the path lets getDBFilePath reuse this file on later launches. It also lets a
        // repeat onCreate be recognised as a lost database.
        account.getInfo().setDbCreated(true);
        account.getInfo().setLastDbFilePath(db.getPath());
    }

    /**
     * Runs after every successful open, including after onCreate or onUpgrade. A read-only open
     * reached through openOrCreateDatabase therefore produces two DB_READ_ONLY broadcasts: this
     * one and the account-tagged one sent there.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        LOG.logDebug("onOpen()+++++++++", null);
        super.onOpen(db);
        // Unlike the broadcast in openOrCreateDatabase, this one carries no account.
        if (db.isReadOnly()) {
            LOG.logDebug("onOpen()::isReadOnly()=" + db.isReadOnly() + "++++++++++++++++++++++++++++++++++++", null);
            EvernoteBroadcasts.sendEvernoteBroadcast(appContext, new Intent("com.obnevio.action.DB_READ_ONLY"));
        }
    }

    /**
     * Migrates a file written at an older DATABASE_VERSION. Steps are gated by oldVersion < N and
     * run in ascending order, so a file at version 50 goes through all of them and a file at 80
     * runs only the steps for 81 and 82 before the upgrade helper; each step relies on the schema
     * the earlier ones leave. Failures up to the version 56 step clear the stored path and
     * rethrow; later steps let exceptions propagate as they are.
     */
    @Override
    @SneakyThrows
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.logDebug("onUpgrade()::oldVersion=" + oldVersion + "::to::" + newVersion, null);

        if (!account.isActive()) {
            LOG.logError("onUpgrade() account mismatch", null);
            throw new IOException();
        }

        // prefs is used again by the version 59 step further down.
        SharedPreferences prefs = AppPreferences.getPreferences(appContext);

        // clear the last promo code server check
        PromoUtil.getPromoPrefs(appContext)
                .edit()
                .remove("PROMO_CODE_LAST_SERVER_CHECKED")
                .apply();
        // Timing starts after the promo reset, so the logged duration covers the toast post, the
        // migration steps and the upgrade helper.
        final long startUpgradeTime = System.currentTimeMillis();

        // tell users the database upgrade is running
        try {
            // The toast is posted to the main looper because onUpgrade runs on whichever thread
            // opened the database; failures to post or show it are caught so they never stop the
            // upgrade.
            new Handler(appContext.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    try {
                        ToastUtils.showToastWithGravity(R.string.upgrade_db, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        } catch (Exception e) {
            // ignore
        }

        try {
            // The steps up to version 56 share one try block: any exception there, SQL or
            // otherwise, ends the upgrade through the catch below.
            if (oldVersion < 51) {
                upgradeNoteAttribsMapTables(db);
            }

            if (oldVersion < 53) {
                // add indices
                LOG.logDebug("upgradeToVersion4_3", null);
                // Indexes only; IF NOT EXISTS lets this step run on a file that already has them.
                db.beginTransaction();
                try {
                    db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);");
                    db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 55) {
                upgradeLinkedNotebooksTable(db);
            }

            if (oldVersion < 56) {
                upgradeNotesTable(db);
            }

        } catch (Exception e) {
            // The IOException escapes undeclared through @SneakyThrows and reaches the catch in
            // openOrCreateDatabase. SQLiteOpenHelper runs onUpgrade inside its own transaction,
            // so the stored version is not advanced. The stored path is cleared first, so the next
            // helper starts on a fresh file path.
            LOG.logError("onUpgrade()::", e);
            account.getInfo().setLastDbFilePath(null);
            account.getInfo().setDbCreated(false);
            throw new IOException();
        }

        // From here on the steps are outside the catch, so their exceptions leave onUpgrade
        // directly and the stored path stays set.
        if (oldVersion < 57) {
            AppPrefs.legacyDbUpgraded.set(Boolean.TRUE);
        }

        if (oldVersion < 58) {
            // upgrade SyncState table into UsnState, keeping USN value
            LOG.logDebug("upgradeToVersion5_0_Beta0", null);

            // The copy needs sync_state to still exist. Copy and drop run in one nested
            // transaction; if either fails, the outer transaction of SQLiteOpenHelper is marked
            // failed as well, so no part of the upgrade is committed.
            db.beginTransaction();
            try {
                // Make sure that usn_state table exists
                createUsnStateTable(db, "usn_state", false);

                // copy USN from old sync state table to new usn state table
                db.execSQL("INSERT INTO usn_state( usn) SELECT usn FROM sync_state;");

                // remove old sync_state table
                db.execSQL("DROP TABLE sync_state");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 59) {
            // Storage is initialised before the search indexing job is queued at the end of this
            // step.
            Global.getFileManager().initStorage(appContext);

            // mark document like resources for OCR on upgrade
            LOG.logDebug("upgradeToVersion5_0_Beta2", null);
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                // Resources whose MIME type is in the offline-search list and whose length is at
                // most 10485760 bytes, that is 10 × 1024 × 1024, get the DOCUMENT_SEARCH_STRING
                // recognition value; larger or other resources keep theirs.
                cv.put("has_recognition", ResourceType.DOCUMENT_SEARCH_STRING.getValue());

                db.update("resources", cv,
                        "mime IN (" + OfflineSearchQueries.buildSqlEscapedList() + " ) AND length <= 10485760",
                        null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            List<String> fullTextTablesList = SearchIndexUtils.SEARCH_TABLES;
            // contains() checks only whether the key is stored, so an earlier false is kept; the
            // flag is switched on only when the key is absent and indexing is needed.
            boolean offline_search_enabled = AppPreferences.getPreferences(Evernote.getAppContext()).
                    contains("ENABLE_OFFLINE_SEARCH");
            if (!offline_search_enabled && SearchIndexUtils.isIndexingNeeded()) {
                prefs.edit().putBoolean("ENABLE_OFFLINE_SEARCH", true).apply();
            }

            // always start search indexing service
            Intent indexIntent = new Intent("com.obnevio.action.START_SEARCH_INDEXING")
                    .putExtra("EXTRA_FORCED_RUN", true)
                    .putExtra("EXTRA_DELAY", true);
            Global.getAccountManager().attachAccount(indexIntent, account);
            EvernoteService.enqueueWork(indexIntent);
        }

        if (oldVersion < 60) {
            LOG.logDebug("upgradeToVersion5_0_Beta3", null);
            db.beginTransaction();
            try {
                // create smart notebook stickers table
                createSmartTagsTable(db, "smart_tags_table");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 61) {
            LOG.logDebug("upgradeToVersion5_0_Beta4", null);
            db.beginTransaction();
            try {
                //re-create the shortcut-tables
                db.execSQL("DROP TABLE IF EXISTS shortcuts");
                db.execSQL("DROP TABLE IF EXISTS shortcuts_log");

                db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts (shortcut_order INTEGER NOT NULL,shortcut_type VARCHAR NOT NULL,identifier VARCHAR(100),linked_notebook_guid VARCHAR(36));");

                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shortcuts_identifier ON shortcuts(shortcut_type,identifier);");

                db.execSQL("CREATE TABLE IF NOT EXISTS shortcuts_log(shortcut_type VARCHAR NOT NULL,identifier VARCHAR(36),linked_notebook_guid VARCHAR(36),caused_local_modification integer default 0);");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // reset the sync state
            account.getInfo().setLastSyncTime(-1L);
            // Resetting the last sync time to -1 and replacing the sync status follow the table
            // rebuild; they are account settings and not part of the database transaction.
            account.getInfo().setSyncStatus(new SyncStatus(account, -1, 0, false, null, null));
        }

        if (oldVersion < 62) {
            // add download_failure_count to the thumbnail tables
            LOG.logDebug("upgradeToVersion5_0_Beta5", null);
            LOG.logDebug("updating:note_thumbnails", null);
            db.beginTransaction();
            try {
                // The rebuild pattern used throughout: create a _new table, copy rows with the new
                // column filled in, drop the old table, rename. Here each copied thumbnail gets
                // download_failure_count 0.
                createThumbnailTable(db, "note_thumbnails_new");
                db.execSQL("INSERT INTO note_thumbnails_new SELECT note_guid,mime_type,usn, 0 AS download_failure_count FROM note_thumbnails;");
                db.execSQL("DROP TABLE note_thumbnails");
                db.execSQL("ALTER TABLE note_thumbnails_new RENAME TO note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            LOG.logDebug("updating:linked_note_thumbnails", null);
            db.beginTransaction();
            try {
                createLinkedNoteThumbnailsTable(db, "linked_note_thumbnails_new");
                db.execSQL("INSERT INTO linked_note_thumbnails_new SELECT note_guid,mime_type,usn,linked_notebook_guid, 0 AS download_failure_count FROM linked_note_thumbnails;");
                db.execSQL("DROP TABLE linked_note_thumbnails");
                db.execSQL("ALTER TABLE linked_note_thumbnails_new RENAME TO linked_note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }

        if (oldVersion < 63) {
            LOG.logDebug("upgradeToVersion5_0_1", null);
            // This local account comes from the account manager and hides the field of the same
            // name. Only linked notebooks of the user's own business whose sync mode is REVOKED
            // are switched to ALL.
            Account account = Global.getAccountManager().getAccount();
            if (account.isActive() && account.getInfo().isBusinessUser()) {
                // business linked notebooks in REVOKED mode are reset to ALL
                LOG.logDebug("upgradeToVersion5_0_1::user is Business", null);
                ContentValues cv = new ContentValues();
                cv.put("sync_mode", ShareLevel.ALL.getValue());
                db.update("linked_notebooks", cv, "business_id=? and sync_mode =? ",
                        new String[]{
                                String.valueOf(account.getInfo().getBusinessId()),
                                String.valueOf(ShareLevel.REVOKED.getValue())
                        });
            }
        }

        if (oldVersion < 64) {
            // remove duplicated default sticker tags
            try {
                LOG.logDebug("upgradeToVersion5_0_2", null);
                Account account = Global.getAccountManager().getAccount();
                if (account.isActive()) {
                    LOG.logDebug("upgradeToVersion5_0_1::user is signed in", null);
                    String[] tagNames = Evernote.getAppContext().getResources().getStringArray(
                            R.array.amsc_smartnb_sticker_default_tag);
                    tagNames = CollectionUtils.removeEmptyStrings(tagNames, false /*preserveOrder*/);
                    for (String stickerTagName : tagNames) {
                        Cursor cursor = null;
                        try {
                            cursor = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)",
                                    new String[]{stickerTagName});
                            // A name that matches more than one tag, compared without case, leads
                            // to deleting the rows with that exact name, usn 0 and dirty 1, the
                            // shape populateSmartTags inserts; tags with any other usn or dirty
                            // value are kept. An error for one name is logged and the loop moves
                            // on.
                            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 1) {
                                db.delete("tags_table", "name=? AND usn=? AND dirty=?",
                                        new String[]{stickerTagName, "0", String.valueOf(1)});
                            }
                        } catch (Exception e) {
                            LOG.logError("upgradeToVersion5_0_2:-continuing", e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.logError("upgradeToVersion5_0_2:", e);
            }
        }

        if (oldVersion < 65) {
            // create snippet table
            LOG.logDebug("upgradeToVersion5_1_Beta0", null);
            db.beginTransaction();
            try {
                // The creation is a no-op when snippets_table already exists; the
                // snippets-migrated flag is set on the active account in either case.
                createSnippetsTable(db, "snippets_table");
                Account account = Global.getAccountManager().getAccount();
                if (account.isActive()) {
                    account.getInfo().setSnippetsMigrated(true);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 67) {
            LOG.logDebug("upgradeToVersion5_1_Beta2", null);
            db.beginTransaction();
            try {
                //create new table with subscription with share_id values
                createLinkedNotebooksTableWithSubscription(db, "linked_notebooks_new");
                //copy
                db.execSQL("INSERT INTO linked_notebooks_new SELECT guid,usn,share_name,user_name,shard_id,share_key,uri,uploaded,sync_mode ,notebook_guid,notestore_url,web_prefix_url,stack,dirty,permissions,business_id,0 AS subscription_settings,0 AS are_subscription_settings_dirty,0 AS share_id FROM linked_notebooks");
                //delete original
                db.execSQL("DROP TABLE linked_notebooks");
                //rename
                db.execSQL("ALTER TABLE linked_notebooks_new RENAME TO linked_notebooks");
                db.setTransactionSuccessful();
            } finally {
                // SYNC_LINKED_NOTEBOOKS is set before endTransaction, whether or not the rebuild
                // committed.
                Account account = Global.getAccountManager().getAccount();
                if (account.isActive()) {
                    account.getInfo().setFlag(AppAccountInfo.BackgroundTask.SYNC_LINKED_NOTEBOOKS);
                }
                db.endTransaction();
            }
        }

        if (oldVersion < 68) {
            // A stored interval of -1 is replaced by the default interval and auto_sync is turned
            // off, so -1 no longer appears as the interval; a value that does not parse is left
            // unchanged.
            SharedPreferences syncPrefs = AppPreferences.getPreferences(appContext);
            try {
                String defaultSyncInterval = AppPreferences.DEFAULT_SYNC_INTERVAL;
                long syncInterval = Long.parseLong(syncPrefs.getString("sync_interval", defaultSyncInterval));
                if (syncInterval == -1L) {
                    syncPrefs.edit()
                            .putBoolean("auto_sync", false)
                            .putString("sync_interval", defaultSyncInterval)
                            .apply();

                }
            } catch (NumberFormatException ex) {
                // just in case
            }
        }

        if (oldVersion < 70) {
            LOG.logDebug("upgradeToVersion5_2", null);
            // The version 70 and 72 steps only set background-task flags on the active account;
            // they change nothing in the database.
            Account account = Global.getAccountManager().getAccount();
            if (account.isActive()) {
                account.getInfo().setFlag(AppAccountInfo.BackgroundTask.MOVE_SNIPPET_TO_DB);
            }
        }

        if (oldVersion < 71) {
            LOG.logDebug("upgradeToVersion5_3_Beta1", null);
            db.beginTransaction();
            try {
                // All four search tables are dropped without IF EXISTS, so each must be present.
                // Only search_definitions, in a newer layout, and search_results are recreated;
                // the two linked search tables are not.
                db.execSQL("DROP TABLE search_definitions");
                db.execSQL("DROP TABLE search_results");
                db.execSQL("DROP TABLE linked_search_definitions");
                db.execSQL("DROP TABLE linked_search_results");
                db.execSQL("CREATE TABLE search_definitions (_id INTEGER PRIMARY KEY AUTOINCREMENT,grammar TEXT NOT NULL,words TEXT,type INTEGER NOT NULL DEFAULT 0,linked_notebook_guid VARCHAR(36),usn INTEGER NOT NULL);");
                db.execSQL("CREATE TABLE search_results (_id INTEGER PRIMARY KEY AUTOINCREMENT,search_def_id INTEGER NOT NULL,guid TEXT NOT NULL);");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }


        if (oldVersion < 72) {
            LOG.logDebug("upgradeToVersion5_3_Beta2", null);
            Account account = Global.getAccountManager().getAccount();
            if (account.isActive()) {
                account.getInfo().setFlag(AppAccountInfo.BackgroundTask.SYNC_LINKED_NOTEBOOKS);
            }
        }

        // setLegacyFlag(false) runs only when isLegacyFlagSet reports false, so a stored value is
        // kept.
        if (oldVersion < 73 && !account.getInfo().isLegacyFlagSet()) {
            account.getInfo().setLegacyFlag(false);
        }

        if (oldVersion < 74) {
            LOG.logDebug("upgradeToVersion5_5", null);
            // The thread is started before the table rebuild and runs alongside the rest of
            // onUpgrade.
            Thread backgroundThread = new Thread(new BackgroundRunnable(this));
            backgroundThread.start();

            db.beginTransaction();
            try {
                createLinkedNotesTableWithCreator(db, "linked_notes_new");

                // Copies by position into the creator layout; the two trailing 0 values fill
                // creator_id and last_editor_id. The indexes are recreated because dropping the
                // old table removed them.
                db.execSQL("INSERT INTO linked_notes_new SELECT guid, notebook_guid, title, content_length, content_hash, created, updated, deleted, is_active, usn, cached, dirty, city, state, country, subject_date, latitude, longitude, altitude, author, source, source_url, source_app, task_date, task_complete_date, task_due_date, place_name, content_class, note_share_date, note_share_key, linked_notebook_guid, 0, 0 FROM linked_notes");

                db.execSQL("DROP TABLE linked_notes");
                db.execSQL("ALTER TABLE linked_notes_new RENAME TO linked_notes");

                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");

                db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 75) {
            Context context = appContext;
            LOG.logDebug("upgradeToVersion5_5_1", null);
            // Re-encodes a stored PIN: the Base64 text is decoded, decrypted with the stored
            // secret, encrypted again with encryptPin and the same secret, and stored back as
            // Base64. Nothing happens unless both a secret and a PIN are stored, and any exception
            // is logged and leaves the stored PIN as it was.
            try {
                SharedPreferences pinPrefs = AppPreferences.getPreferences(context);
                String oldSecret = pinPrefs.getString("PIN_SECRET", null);
                if (oldSecret != null) {
                    String oldPin = pinPrefs.getString("PIN", null);
                    if (oldPin != null) {
                        LOG.logDebug("upgradeToVersion5_5_1:pin exists", null);
                        byte[] dataBytes = oldPin.getBytes();
                        // Flag 0 is Base64.DEFAULT, the same mode used when the new value is
                        // stored below.
                        dataBytes = Base64.decode(dataBytes, 0, dataBytes.length, 0);
                        if (dataBytes != null) {
                            String realPIN = new String(AppPreferences.decryptPin(new String(dataBytes), oldSecret));
                            dataBytes = AppPreferences.encryptPin(realPIN, oldSecret);
                            if (dataBytes != null) {
                                pinPrefs.edit().putString("PIN",
                                        Base64.encodeToString(dataBytes, Base64.DEFAULT)).apply();
                                LOG.logDebug("upgradeToVersion5_5_1:setPin() conversion done", null);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.logError("upgradeToVersion5_5_1", e);
            }
            LOG.logDebug("upgradeToVersion5_5_1:done", null);
        }

        if (oldVersion < 76) {
            LOG.logDebug("upgradeToVersion5_6", null);

            db.beginTransaction();
            try {
                // Both resource tables gain ink_signature, NULL for every copied row. The copies
                // are positional, so the column order of createResourcesTable and
                // createLinkedResourcesTable has to match these SELECT lists.
                createResourcesTable(db, "resources_new");

                db.execSQL("INSERT INTO resources_new SELECT guid ,note_guid ,resource_file ,mime ,width ,height ,usn ,hash ,cached ,length ,dirty ,has_recognition ,source_url ,timestamp ,latitude ,longitude ,altitude ,camera_make ,camera_model ,filename ,attachment ,reco_cached ,null AS ink_signature FROM resources;");
                db.execSQL("DROP TABLE resources");
                db.execSQL("ALTER TABLE resources_new RENAME TO resources");

                createLinkedResourcesTable(db, "linked_resources_new");

                db.execSQL("INSERT INTO linked_resources_new SELECT guid ,note_guid ,resource_file ,mime ,width ,height ,usn ,hash ,cached ,length ,dirty ,has_recognition ,source_url ,timestamp ,latitude ,longitude ,altitude ,camera_make ,camera_model ,filename ,attachment ,linked_notebook_guid ,reco_cached ,null AS ink_signature FROM linked_resources;");
                db.execSQL("DROP TABLE linked_resources");
                db.execSQL("ALTER TABLE linked_resources_new RENAME TO linked_resources");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 77) {
            upgradeSnippetsTable(db);
        }

        // Version 78 step: any sticker row with id 128 marks the table as using the old ids, and
        // then rows with ids 2, 8, 16, 32, 64 and 128 are rewritten to the StickerType values, one
        // UPDATE at a time. Each UPDATE sees the rows the previous ones changed, so the order of
        // the six updates is part of the mapping.
        if (oldVersion < 78) {
            LOG.logDebug("upgradeToVersion5_6_1_1", null);
            Cursor stickersCursor = null;
            boolean needsUpdateForWorkSticker = false;
            try {
                stickersCursor = db.query("smart_tags_table", new String[]{"sticker_id"}, null, null, null, null, null);
                if (stickersCursor != null && stickersCursor.moveToFirst()) {
                    while (!stickersCursor.isAfterLast()) {
                        int id = stickersCursor.getInt(0);
                        LOG.logDebug("stickerID = " + id, null);
                        if (id == 128) {
                            LOG.logDebug("found old work sticker ID", null);
                            needsUpdateForWorkSticker = true;
                        }
                        stickersCursor.moveToNext();
                    }
                }
            } finally {
                if (stickersCursor != null) {
                    stickersCursor.close();
                }
            }
            if (needsUpdateForWorkSticker) {
                LOG.logDebug("DB has old sticker IDs, updating to new values", null);
                ContentValues values = new ContentValues();
                // The same ContentValues is reused; each put replaces the sticker_id value before
                // the next update.
                int stickerID = StickerType.HOME.getValue();
                values.put("sticker_id", stickerID);
                db.update("smart_tags_table", values, "sticker_id=?",
                        new String[]{Integer.toString(2)});

                stickerID = StickerType.ACTION.getValue();
                values.put("sticker_id", stickerID);
                db.update("smart_tags_table", values, "sticker_id=?",
                        new String[]{Integer.toString(8)});

                stickerID = StickerType.REJECTED.getValue();
                values.put("sticker_id", stickerID);
                db.update("smart_tags_table", values, "sticker_id=?",
                        new String[]{Integer.toString(16)});

                stickerID = StickerType.APPROVED.getValue();
                values.put("sticker_id", stickerID);
                db.update("smart_tags_table", values, "sticker_id=?",
                        new String[]{Integer.toString(32)});

                stickerID = StickerType.TRAVEL.getValue();
                values.put("sticker_id", stickerID);
                db.update("smart_tags_table", values, "sticker_id=?",
                        new String[]{Integer.toString(64)});

                stickerID = StickerType.WORK.getValue();
                values.put("sticker_id", stickerID);
                db.update("smart_tags_table", values, "sticker_id=?",
                        new String[]{Integer.toString(128)});
            }
        }

        if (oldVersion < 79) {
            // update thumbnail shared pref
            LOG.logDebug("upgradeToVersion5_6_2", null);
            try {
                // The thumbnail preference changes are guarded on their own, so a failure there is
                // logged and the table rebuilds below still run.
                SharedPreferences thumbPrefs = AppPreferences.getPreferences(appContext);
                boolean thumbCorrupted = thumbPrefs.getBoolean("THUMBNAIL_DB_CORRUPTED", false);
                boolean thumbOnInternalPath = thumbPrefs.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);
                // Only when the thumbnail database was marked corrupted and not yet on internal
                // storage: both corruption keys are removed and internal storage is recorded.
                if (thumbCorrupted && !thumbOnInternalPath) {
                    LOG.logDebug("upgradeToVersion5_6_2:removing corrupted pref.", null);
                    SharedPreferences.Editor prefEditor = thumbPrefs.edit();
                    prefEditor.remove("THUMBNAIL_DB_CORRUPTED_DELETED");
                    prefEditor.remove("THUMBNAIL_DB_CORRUPTED");
                    prefEditor.putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true);
                    prefEditor.apply();
                    LOG.logDebug("upgradeToVersion5_6_2:added thumb internal storage pref.", null);
                }
            } catch (Throwable e) {
                LOG.logError("upgradeToVersion5_6_2", e);
            }

            // update data table for resources migrated
            LOG.logDebug("upgradeToFullResourceAppDataTable", null);

            db.beginTransaction();
            try {
                createResourceAppDataTable(db, "resource_app_data_new");
                // The copies keep guid and key but set value to NULL for every row, in both the
                // personal and the linked table.
                db.execSQL("INSERT INTO resource_app_data_new SELECT guid ,key ,null AS value FROM resource_app_data;");
                db.execSQL("DROP TABLE resource_app_data");
                db.execSQL("ALTER TABLE resource_app_data_new RENAME TO resource_app_data");

                createLinkedResourceAppDataTable(db, "linked_resource_app_data_new");
                db.execSQL("INSERT INTO linked_resource_app_data_new SELECT guid ,linked_notebook_guid ,key ,null AS value FROM linked_resource_app_data;");
                db.execSQL("DROP TABLE linked_resource_app_data");
                db.execSQL("ALTER TABLE linked_resource_app_data_new RENAME TO linked_resource_app_data");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Update smart tags table to track status for linked and business linked sticker tasks
            db.beginTransaction();
            try {
                LOG.logDebug("upgradeToVersion5_6_2:creating table:smart_tags_table_new", null);
                createSmartTagsTable(db, "smart_tags_table_new");
                LOG.logDebug("upgradeToVersion5_6_2:created table:smart_tags_table_new", null);

                // Empty the new table of the default ids inserted on creation
                db.execSQL("DELETE FROM smart_tags_table_new;");

                // Copied rows keep sticker id, tag guid and notebook guid, and start with
                // tag_linked, notebook_linked and notebook_business at 0.
                db.execSQL("INSERT INTO smart_tags_table_new SELECT sticker_id ,tag_guid ,notebook_guid ,0 AS tag_linked ,0 AS notebook_linked ,0 AS notebook_business FROM smart_tags_table;");

                LOG.logDebug("upgradeToVersion5_6_2:inserted rows from old to new table", null);

                db.execSQL("DROP TABLE smart_tags_table");
                LOG.logDebug("upgradeToVersion5_6_2:drop old table", null);

                db.execSQL("ALTER TABLE smart_tags_table_new RENAME TO smart_tags_table");
                LOG.logDebug("upgradeToVersion5_6_2:renamed new table", null);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Update sync errors table to add columns for skipping notes
        if (oldVersion < 80) {
            upgradeSyncErrorsTable(db);
        }

        // Update linked_notebooks table to add the user_id column
        if (oldVersion < 81) {
            upgradeLinkedNotebooksSubscription(db);
        }

        // Remove old temp files and directory
        if (oldVersion < 82) {
            try {
                // Cleanup runs on its own thread, so onUpgrade does not wait for it; only a
                // failure to create or start the thread is caught here.
                Thread backgroundThread = new TempFileCleanupThread(this);
                backgroundThread.start();
            } catch (Throwable e) {
                LOG.logError("... failed to delete temporary files in unsaved notes path", null);
            }
        }

        LOG.logInfo("Old DB upgrade logic ends, new starts", null);
        int newVersionToUse;
        // Versions below 85 start the helper at 85: oldVersion 60 and 84 both give 85, while 85
        // gives 86 and 139 gives 140. No gate in this method is above 82, so versions 83 to 85 are
        // covered only through this mapping and the helper.
        if (oldVersion >= 85) {
            newVersionToUse = oldVersion + 1;
        } else {
            newVersionToUse = 85;
        }
        new EvernoteDatabaseUpgradeHelper(appContext, account)
                .upgrade(db, newVersionToUse);

        // log upgrade timing
        final long upgradeTime = System.currentTimeMillis() - startUpgradeTime;
        // Measured up to the end of the upgrade helper; the background threads started above are
        // not waited for and may still be running.
        LOG.logInfo("DB Upgraded in " + upgradeTime + " ms", null);
    }

}
