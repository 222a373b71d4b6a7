package com.evernote.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.NotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.notebook.NotebookQueries;
import com.evernote.ui.notebook.NotebookQueries.NotebookQueryState;
import com.evernote.ui.notebook.SharedNotebookSession;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.DialogFactory;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppLogger;
import app.note.ServiceLevel;
import app.note.SharingRestrictions;
import app.util.AppUtils2;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import types.ShareLevel;

/**
 * The account's notebook helper: reads and writes the notebook tables (notebooks for the user's
 * own notebooks, remote_notebooks for linked and business ones, keyed by the linked guid, with
 * the remote notebook's guid in notebook_guid), and builds the intents and dialogs that open or
 * change a notebook. The notebook list queries come from NotebookQueries.
 */
public class NotebookProvider extends NotebookQueries {

    static final AppLogger LOG = new AppLogger(NotebookProvider.class.getSimpleName(), null);

    /** A notebook's ids and rights as the note editors need them. */
    public static class NotebookInfo {
        public String guid;
        public String notebookGuid;
        @Nullable public String linkedNotebookGuid;
        public SharingRestrictions sharingRestrictions;
        public boolean readOnly;
        /** The business the linked notebook belongs to; 0 when it belongs to none. */
        public int businessId;
    }

    /** A notebook found or made for a note, and the broadcast to send when it was made. */
    public static class Result {
        public String guid;
        @Nullable public Intent intent;
    }

    private final Account account;

    public NotebookProvider(@NonNull Account account) {
        super(account);
        this.account = account;
    }

    public static NotebookProvider forAccount(@NonNull Account account) {
        return new NotebookProvider(account);
    }

    private SQLiteDatabase db() {
        try {
            return account.getDatabaseHelper().getWritableDatabase();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private String businessId() {
        return String.valueOf(account.getInfo().getBusinessId());
    }

    @Nullable
    private String queryString(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private long queryLong(String sql, String... args) {
        return DatabaseUtils.longForQuery(db(), sql, args);
    }

    private boolean exists(String sql, String... args) {
        return queryLong("SELECT EXISTS(" + sql + ")", args) != 0;
    }

    // ---- names and ids

    /** The notebook's name: its share name when linked; none for no notebook. */
    @Nullable
    public String getNotebookName(String guid, boolean linked) {
        return guid == null ? null : linked
                ? queryString("SELECT share_name FROM remote_notebooks WHERE guid=? OR notebook_guid=?", guid, guid)
                : queryString("SELECT name FROM notebooks WHERE guid=?", guid);
    }

    public boolean hasNotebook(String guid) {
        return exists("SELECT 1 FROM notebooks WHERE guid=?", guid);
    }

    /** A linked notebook with this guid; with business true, only one of the user's business. */
    public boolean hasLinkedNotebook(String guid, boolean business) {
        return business
                ? exists("SELECT 1 FROM remote_notebooks WHERE guid=? AND business_id=?", guid, businessId())
                : exists("SELECT 1 FROM remote_notebooks WHERE guid=?", guid);
    }

    /** The guid of the remote notebook behind a linked notebook. */
    @Nullable
    public String getNotebookGuid(String linkedNotebookGuid) {
        return queryString("SELECT notebook_guid FROM remote_notebooks WHERE guid=?", linkedNotebookGuid);
    }

    /** The linked notebook guid for a remote notebook guid; the guid itself when it is one already. */
    public String resolveNotebookGuid(String guid) {
        String linked = queryString("SELECT guid FROM remote_notebooks WHERE notebook_guid=?", guid);
        return linked != null ? linked : guid;
    }

    /** The remote notebook guid of a linked notebook (for the workspace moves of NotebookManager). */
    @Nullable
    public String getStackForNotebook(String linkedNotebookGuid) {
        return getNotebookGuid(linkedNotebookGuid);
    }

    /** The workspace that holds the notebook; empty when none does. */
    public Maybe<String> findNotebook(String notebookGuid) {
        return Maybe.fromCallable(() -> queryString("SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid=?", notebookGuid));
    }

    public boolean isInWorkspace(String notebookGuid, boolean linked) {
        String guid = linked ? getNotebookGuid(notebookGuid) : notebookGuid;
        return guid != null && exists("SELECT 1 FROM workspaces_to_notebook WHERE notebook_guid=?", guid);
    }

    /** Moves the notebook into the workspace, or out of any when the workspace is null. */
    public Completable moveNotebookToStack(String notebookGuid, @Nullable String workspaceGuid, boolean visible) {
        return Completable.fromAction(() -> {
            SQLiteDatabase db = db();
            db.delete("workspaces_to_notebook", "notebook_guid=?", new String[]{notebookGuid});
            if (workspaceGuid != null) {
                ContentValues values = new ContentValues();
                values.put("workspace_guid", workspaceGuid);
                values.put("notebook_guid", notebookGuid);
                db.insert("workspaces_to_notebook", null, values);
            }
        });
    }

    /** The workspace name as shown: the cooperation space gets its own label. */
    public String resolveName(String name, boolean workspace) {
        String cooperation = queryString("SELECT name FROM notebooks WHERE is_cooperation_space=1 AND deleted=0");
        return workspace && name != null && name.equals(cooperation)
                ? Evernote.getAppContext().getString(R.string.cooperation_space) : name;
    }

    /** The name of the cooperation space notebook; empty when the account has none. */
    public Observable<String> getCooperationSpace() {
        return Observable.defer(() -> {
            String name = queryString("SELECT name FROM notebooks WHERE is_cooperation_space=1 AND deleted=0");
            return name == null ? Observable.<String>empty() : Observable.just(name);
        });
    }

    public boolean notebookNameExists(String name, boolean ignoreCase, boolean business) {
        String collate = ignoreCase ? " COLLATE NOCASE" : "";
        return business
                ? exists("SELECT 1 FROM remote_notebooks WHERE share_name=?" + collate + " AND business_id=?", name, businessId())
                : exists("SELECT 1 FROM notebooks WHERE name=?" + collate + " AND deleted=0", name);
    }

    public boolean hasStack(String stack, boolean business) {
        return business
                ? exists("SELECT 1 FROM remote_notebooks WHERE stack=? AND business_id=?", stack, businessId())
                : exists("SELECT 1 FROM notebooks WHERE stack=? AND deleted=0", stack);
    }

    /** The stacks of the business notebooks, sorted. */
    public List<String> getLinkedStackNames() {
        List<String> names = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT DISTINCT stack FROM remote_notebooks WHERE business_id=? AND stack IS NOT NULL ORDER BY stack", new String[]{businessId()});
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    // ---- rows of the notebook list queries (nb_type, nbname, guid, ncount, uname, sync_mode,
    // permissions, usn, notebook_guid, dirty, stack, offline, published, shared_notebook_ids, ...)

    /** A row of the personal notebook list read into the state. */
    public NotebookQueryState readPersonalNotebook(Cursor cursor, NotebookQueryState state, boolean merged) {
        readNotebook(cursor, state, merged);
        state.isAvailableOffline = cursor.getInt(11) != 0;
        // Every personal notebook is the account's own to rename, stack and share.
        state.isShared = true;
        state.hasShares = !TextUtils.isEmpty(cursor.getString(13));
        state.accessLevel = state.isAvailableOffline ? ShareLevel.ALL : ShareLevel.META;
        return state;
    }

    /** A row of the linked and business notebook list read into the state. */
    public NotebookQueryState readBusinessNotebook(Cursor cursor, NotebookQueryState state, boolean merged) {
        readNotebook(cursor, state, merged);
        ShareLevel level = ShareLevel.Companion.fromValue(cursor.getInt(5));
        state.accessLevel = level != null ? level : ShareLevel.NONE;
        state.isAvailableOffline = state.accessLevel == ShareLevel.ALL;
        state.isLinked = true;
        state.isBusiness = state.notebookType == 3;
        state.flags = cursor.getInt(6);
        state.linkedKey = cursor.getString(8);
        return state;
    }

    private void readNotebook(Cursor cursor, NotebookQueryState state, boolean merged) {
        state.notebookType = cursor.getInt(0);
        state.name = cursor.getString(1);
        state.guid = cursor.getString(2);
        state.ownerName = cursor.getString(4);
        // The list files a row whose isPublished or isDirty is set with the linked notebooks, so both
        // say whether it is a linked or business notebook (nb_type 2 or 3), not its columns of those names.
        state.isPublished = state.isDirty = state.notebookType != 1;
        state.stackName = cursor.getString(10);
        state.workspace = cursor.getString(24);
        state.updatedTime = cursor.getLong(22);
        state.lastChange = cursor.getLong(23);
        state.isActive = cursor.getInt(25) != 0;
        state.isMerged = merged;
    }

    // ---- kinds and states

    public boolean isOwnedNotebook(String guid) {
        return exists("SELECT 1 FROM notebooks WHERE guid=?", guid);
    }

    public boolean isBusinessNotebook(String guid) {
        return exists("SELECT 1 FROM remote_notebooks WHERE (guid=? OR notebook_guid=?) AND business_id=?", guid, guid, businessId());
    }

    /** A business notebook of the account's own business is reached with the business session. */
    public boolean canAccessDirectly(String linkedNotebookGuid) {
        return isBusinessNotebook(linkedNotebookGuid);
    }

    /** A notebook made here and never uploaded. */
    public boolean isNotebookLocal(String guid) {
        return exists("SELECT 1 FROM notebooks WHERE guid=? AND usn=0", guid);
    }

    public boolean isNotebookSynced(String notebookGuid) {
        return exists("SELECT 1 FROM notebooks WHERE guid=? AND usn>0", notebookGuid)
                || exists("SELECT 1 FROM remote_notebooks WHERE notebook_guid=? AND usn>0", notebookGuid);
    }

    public boolean isLinkedNotebookSynced(String linkedNotebookGuid) {
        return exists("SELECT 1 FROM remote_notebooks WHERE guid=? AND usn>0", linkedNotebookGuid);
    }

    public SharingRestrictions getNotebookRestrictions(String guid) {
        long flags = queryLong("SELECT IFNULL((SELECT permissions FROM remote_notebooks WHERE guid=? OR notebook_guid=?), 0)", guid, guid);
        return AppUtils2.notebookRestrictionsFromFlags((int) flags);
    }

    public boolean isNotebookWritable(String guid) {
        return AppUtils2.canEditNotes(getNotebookRestrictions(guid));
    }

    public NotebookInfo getNotebookInfo(String guid) {
        NotebookInfo info = new NotebookInfo();
        info.guid = guid;
        info.notebookGuid = guid;
        Cursor cursor = db().rawQuery("SELECT guid, notebook_guid, business_id FROM remote_notebooks WHERE guid=? OR notebook_guid=?", new String[]{guid, guid});
        try {
            if (cursor.moveToFirst()) {
                info.guid = cursor.getString(0);
                info.linkedNotebookGuid = cursor.getString(0);
                info.notebookGuid = cursor.getString(1);
                info.businessId = cursor.getInt(2);
            }
        } finally {
            cursor.close();
        }
        info.sharingRestrictions = getNotebookRestrictions(guid);
        info.readOnly = !AppUtils2.canEditNotes(info.sharingRestrictions);
        return info;
    }

    /** The linked notebook's row, read as the linked notebook record. */
    @Nullable
    public NotebookRecord getNotebookRecord(String linkedNotebookGuid) {
        Cursor cursor = db().rawQuery("SELECT guid, share_name, user_name, shard_id, uri, usn, notestore_url, web_prefix_url, stack, business_id,"
                + " notebook_guid, share_key, sync_mode, permissions, dirty, uploaded, subscription_settings, share_id, needs_catch_up, user_id"
                + " FROM remote_notebooks WHERE guid=?", new String[]{linkedNotebookGuid});
        try {
            return cursor.moveToFirst() ? NotebookRecord.CONVERTER.convert(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public SharedNotebookSession getSession(String guid, @Nullable NotebookRecord record, boolean linked) throws Exception {
        return new SharedNotebookSession(Evernote.getAppContext(), account, guid, linked, record);
    }

    /** Notebook guid to the number of people it is shared with, for each shared notebook. */
    public Map<String, Integer> getSharedNotebookGuids() {
        Map<String, Integer> shares = new HashMap<>();
        Cursor cursor = db().rawQuery("SELECT guid, shared_notebook_ids FROM notebooks WHERE shared_notebook_ids IS NOT NULL AND shared_notebook_ids!=''", null);
        try {
            while (cursor.moveToNext()) {
                shares.put(cursor.getString(0), TextUtils.split(cursor.getString(1), ",").length);
            }
        } finally {
            cursor.close();
        }
        return shares;
    }

    /** The business of a linked notebook (by its notebook guid), 0 for none: the sharing screen compares it with the account's. */
    public int getShareCount(String notebookGuid) {
        return (int) queryLong("SELECT IFNULL((SELECT business_id FROM remote_notebooks WHERE notebook_guid=?), 0)", notebookGuid);
    }

    /** The number of notes in the notebook. */
    public int getNotebookCount(String guid, boolean linked) {
        return (int) (linked
                ? queryLong("SELECT COUNT(*) FROM linked_notes WHERE linked_notebook_guid=?", guid)
                : queryLong("SELECT COUNT(*) FROM notes WHERE notebook_guid=? AND is_active=1", guid));
    }

    /** Share 0..1 of the notebook's notes that are downloaded. */
    public Observable<Float> observeOfflineProgress(String guid, boolean linked) {
        return Observable.fromCallable(() -> {
            String table = linked ? "linked_notes" : "notes";
            String column = linked ? "linked_notebook_guid" : "notebook_guid";
            long total = queryLong("SELECT COUNT(*) FROM " + table + " WHERE " + column + "=?", guid);
            long cached = queryLong("SELECT COUNT(*) FROM " + table + " WHERE " + column + "=? AND cached>0", guid);
            return total == 0 ? 1f : (float) cached / total;
        });
    }

    // ---- writes

    private int updateNotebook(String guid, boolean linked, ContentValues values) {
        return linked
                ? db().update("remote_notebooks", values, "guid=? OR notebook_guid=?", new String[]{guid, guid})
                : db().update("notebooks", values, "guid=?", new String[]{guid});
    }

    /** Adds count notes to the notebook's note count, or takes them away. */
    public void updateNotebookStats(String guid, boolean linked, boolean add, int count) {
        db().execSQL("UPDATE " + (linked ? "remote_notebooks" : "notebooks")
                        + " SET note_count=MAX(0, note_count+?) WHERE guid=?" + (linked ? " OR notebook_guid=?" : ""),
                linked ? new Object[]{add ? count : -count, guid, guid} : new Object[]{add ? count : -count, guid});
    }

    /** Adds the size change of a note to its notebook's size. */
    public void updateNotebookSize(String guid, long delta) {
        db().execSQL("UPDATE notebooks SET size=MAX(0, size+?) WHERE guid=?", new Object[]{delta, guid});
    }

    /** The notebook was used now: recent notebooks are those with the highest nb_order. */
    public void updateNotebookUsage(String guid, boolean linked) {
        ContentValues values = new ContentValues();
        values.put("nb_order", System.currentTimeMillis());
        updateNotebook(guid, linked, values);
    }

    /** Offline notebooks keep all their notes on the device; a linked one syncs ALL instead of META. */
    public void setNotebookOffline(String guid, boolean linked, boolean offline) {
        ContentValues values = new ContentValues();
        if (linked) {
            values.put("sync_mode", (offline ? ShareLevel.ALL : ShareLevel.META).getValue());
        } else {
            values.put("offline", offline ? 1 : 0);
        }
        if (updateNotebook(guid, linked, values) > 0 && offline) {
            SyncService.requestSync(Evernote.getAppContext(), null, "offline notebook," + getClass().getName());
        }
    }

    /** The next sync catches the linked notebook up. */
    public void updateNotebookSync(String linkedNotebookGuid) {
        ContentValues values = new ContentValues();
        values.put("needs_catch_up", 1);
        db().update("remote_notebooks", values, "guid=?", new String[]{linkedNotebookGuid});
    }

    /** A linked notebook that doesn't sync starts to sync its notes' metadata. */
    public void setNotebookSyncOn(String linkedNotebookGuid) {
        ContentValues values = new ContentValues();
        values.put("sync_mode", ShareLevel.META.getValue());
        db().update("remote_notebooks", values, "guid=? AND sync_mode IN (?,?)", new String[]{linkedNotebookGuid,
                String.valueOf(ShareLevel.NONE.getValue()), String.valueOf(ShareLevel.NEVER.getValue())});
    }

    public void removeNotebookSync(String linkedNotebookGuid) {
        ContentValues values = new ContentValues();
        values.put("needs_catch_up", 0);
        db().update("remote_notebooks", values, "guid=?", new String[]{linkedNotebookGuid});
    }

    /** Stamps a newly joined notebook with the time of the link. */
    public void updateNotebookLink(String guid, boolean catchUp, long time) {
        ContentValues values = new ContentValues();
        values.put("needs_catch_up", catchUp ? 1 : 0);
        values.put("user_last_updated", time);
        db().update("remote_notebooks", values, "guid=? OR notebook_guid=?", new String[]{guid, guid});
    }

    /** Moves the reminders set at or after time by offset, in the notebook when one is named. */
    public void shiftReminderOrder(@Nullable String notebookGuid, @Nullable String linkedNotebookGuid, long time, int offset) {
        boolean linked = !TextUtils.isEmpty(linkedNotebookGuid);
        List<Object> args = new ArrayList<>();
        args.add(offset);
        args.add(time);
        String where = "task_date>=?";
        if (linked || !TextUtils.isEmpty(notebookGuid)) {
            where += linked ? " AND linked_notebook_guid=?" : " AND notebook_guid=?";
            args.add(linked ? linkedNotebookGuid : notebookGuid);
        }
        db().execSQL("UPDATE " + (linked ? "linked_notes" : "notes") + " SET task_date=task_date+?, dirty=1 WHERE " + where, args.toArray());
    }

    /** The notebook of that name, made when there is none. */
    public Result findNotebookForNote(String name, boolean stackName) {
        Result result = new Result();
        result.guid = queryString("SELECT guid FROM notebooks WHERE name=? AND deleted=0", name);
        if (result.guid == null) {
            ContentValues values = EvernoteService.buildNotebookValues(name, null, false);
            values.put("nb_order", System.currentTimeMillis());
            db().insert("notebooks", null, values);
            result.guid = values.getAsString("guid");
            result.intent = notebookUpdatedIntent(result.guid, name, true);
        }
        return result;
    }

    /** The broadcast on which open notebook lists read their notebooks again, for a notebook made or changed here. */
    public static Intent notebookUpdatedIntent(String guid, String name, boolean isNew) {
        return new Intent("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED").putExtra("guid", guid)
                .putExtra("EXTRA_IS_NEW_NOTEBOOK", isNew).putExtra("name", name);
    }

    // ---- intents and dialogs

    private Intent noteListIntent(int filterBy, String key, @Nullable String name) {
        Intent intent = new Intent(Evernote.getAppContext(), DrawerNoteListActivity.class);
        intent.putExtra("FILTER_BY", filterBy);
        intent.putExtra("KEY", key);
        intent.putExtra("NAME", name);
        return intent;
    }

    public Intent getNotebookIntent(String guid, String name) {
        return noteListIntent(2, guid, name);
    }

    public Intent getLinkedNotebookIntent(String guid, String name, int flags) {
        return noteListIntent(2, guid, name).putExtra("LINKED_NB", guid);
    }

    public Intent getBusinessNotebookIntent(String guid, String name, int flags, boolean hasShares) {
        return getLinkedNotebookIntent(guid, name, flags);
    }

    public Intent getStackIntent(String stack, boolean business) {
        return noteListIntent(5, stack, stack);
    }

    public Intent getTrashIntent(boolean business) {
        return noteListIntent(business ? 15 : 14, null, null);
    }

    /** Offline notebooks are a premium feature: the upgrade screen, whose result comes back to the fragment. */
    public void showUpgradeDialog(Activity activity, Fragment fragment, int requestCode, AppLogger log, @Nullable String guid) {
        log.logInfo("offline notebooks need an upgrade, notebook " + guid, null);
        fragment.startActivityForResult(TierCarouselActivity.createIntent(account, activity, true, ServiceLevel.PREMIUM, "offline_notebook"), requestCode);
    }

    /** Asks before the notebook goes, then moves its notes to the trash and drops it. */
    public Dialog createLinkedNotebookDialog(String guid, String name, Fragment fragment, Activity activity) {
        ENAlertDialogBuilder builder = DialogFactory.createBuilder(activity);
        builder.setTitle(R.string.delete_notebook);
        builder.setMessage(activity.getString(R.string.delete_notebook_confirm, name));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> new Thread(() -> {
            deleteNotebook(guid);
            Intent intent = new Intent("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
            intent.putExtra("guid", guid);
            activity.sendBroadcast(intent);
        }).start());
        return builder.create();
    }

    void deleteNotebook(String guid) {
        boolean linked = !isOwnedNotebook(guid);
        SQLiteDatabase db = db();
        if (linked) {
            db.delete("linked_notes", "linked_notebook_guid=?", new String[]{guid});
            db.delete("remote_notebooks", "guid=?", new String[]{guid});
        } else {
            db.execSQL("UPDATE notes SET is_active=0, dirty=1 WHERE notebook_guid=?", new Object[]{guid});
            db.execSQL("UPDATE notebooks SET deleted=1, dirty=1 WHERE guid=?", new Object[]{guid});
        }
    }
}
