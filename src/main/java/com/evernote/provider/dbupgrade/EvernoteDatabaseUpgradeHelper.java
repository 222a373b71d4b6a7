/*
 * Brings one account's database forward one schema version at a time. upgrade counts from the
 * given version up to LAST_VERSION, and upgradeTo hands each version to the table classes whose
 * layout changed at that version; versions with no case do nothing. The steps must run in
 * ascending order because later steps rebuild tables that earlier ones created: the messaging
 * tables made at 97, for example, change again at 98, 99 and 105. Besides schema changes, step 97
 * sets a preference flag and step 111 recomputes note sizes, which is why the helper keeps a
 * Context and an Account.
 */
package com.evernote.provider.dbupgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.log.AppLogger;
import app.material.LibrarySchema;
import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.obnevio.websocket.db.WebSocketTable;

/**
 * Runs the schema steps of one account's database from version 85 on. DatabaseHelper.onUpgrade
 * passes the first version whose step has not run yet; every step from there up to 140 runs in
 * order, each table class rebuilding its table in the layout of that version.
 */
public class EvernoteDatabaseUpgradeHelper {
    private static final AppLogger LOG = AppLogger.forClass(EvernoteDatabaseUpgradeHelper.class);

    /**
     * Equal to ProviderState.version (140). The loop bound is inclusive, so the step for this
     * version runs too.
     */
    private static final int LAST_VERSION = 140;

    private final Context context;

    private final Account account;

    public EvernoteDatabaseUpgradeHelper(@NonNull Context context, @NonNull Account account) {
        this.context = context;
        this.account = account;
    }

    /**
     * A firstVersion above 140 runs no step, and firstVersion 85 runs all 56 steps from 85 to 140.
     * No transaction is opened here, so any transaction wrapping the steps belongs to the caller.
     */
    public void upgrade(SQLiteDatabase db, int firstVersion) {
        for (int version = firstVersion; version <= LAST_VERSION; version++) {
            LOG.logDebug("upgrade() step " + version, null);
            upgradeTo(db, version);
        }
    }

    /**
     * Each table class receives the version number so it builds that version's layout; within a
     * case the calls run in the listed order.
     */
    private void upgradeTo(SQLiteDatabase db, int version) {
        switch (version) {
            // At these versions only notes and linked notes change, with linked notes upgraded
            // first.
            case 85:
            case 88:
            case 104:
                LinkedNotesTableUpgrade.upgrade(db, version);
                NotesTableUpgrade.upgrade(db, version);
                break;
            case 86:
                LinkedNotesTableUpgrade.upgrade(db, version);
                NotesTableUpgrade.upgrade(db, version);
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                LinkedTagsTableUpgrade.upgrade(db, version);
                SharedNotebookTableUpgrade.upgrade(db, version);
                UserInfoTableUpgrade.upgrade(db, version);
                SyncStateTableUpgrade.upgrade(db, version);
                break;
            case 89:
                NotebooksTableUpgrade.upgrade(db, version);
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                break;
            case 90:
                SharedNotebookTableUpgrade.upgrade(db, version);
                UserInfoTableUpgrade.upgrade(db, version);
                break;
            // These versions change only the remote notebooks table.
            case 91:
            case 92:
            case 94:
            case 95:
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                break;
            case 93:
                SearchDefinitionsTableUpgrade.upgrade(db, version);
                SearchHistoryTableUpgrade.upgrade(db, version);
                break;
            case 96:
                NotebooksTableUpgrade.upgrade(db, version);
                break;
            case 97:
                LinkedNotesTableUpgrade.upgrade(db, version);
                NotesTableUpgrade.upgrade(db, version);
                SyncStateTableUpgrade.upgrade(db, version);
                // The messaging tables start here.
                IdentitiesTableUpgrade.createTable(db, version);
                MessageAttachmentsTableUpgrade.createTable(db, version);
                MessageThreadParticipantsTableUpgrade.createTable(db, version);
                MessageThreadsTableUpgrade.createTable(db, version);
                MessagesTableUpgrade.createTable(db, version);
                OutboundMessageAttachmentsTableUpgrade.createTable(db, version);
                OutboundMessageThreadsTableUpgrade.createTable(db, version);
                OutboundMessagesTableUpgrade.createTable(db, version);
                OutboundThreadContactsTableUpgrade.createTable(db, version);
                SharedNotesTableUpgrade.createTable(db, version);
                UserProfileTableUpgrade.createTable(db, version);
                // Linked notes get their restrictions once messages have synced (MiscUpgrade).
                AppPreferences.getPreferences(context).edit()
                        .putBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", true).apply();
                break;
            case 98:
                OutboundMessageThreadsTableUpgrade.upgrade(db, version);
                OutboundMessagesTableUpgrade.upgrade(db, version);
                OutboundThreadContactsTableUpgrade.upgrade(db, version);
                break;
            case 99:
                MessagesTableUpgrade.upgrade(db, version);
                break;
            case 100:
                // Identities keep no rows across a layout change; message sync fills them again.
                db.execSQL("DROP TABLE IF EXISTS identities");
                IdentitiesTableUpgrade.createTable(db, version);
                break;
            case 101:
            case 103:
                SharedNotebookTableUpgrade.upgrade(db, version);
                break;
            // Like step 100, this drops and recreates identities, then changes the thread and
            // message tables and adds the two thread-change tables.
            case 105:
                db.execSQL("DROP TABLE IF EXISTS identities");
                IdentitiesTableUpgrade.createTable(db, version);
                MessageThreadsTableUpgrade.upgrade(db, version);
                MessagesTableUpgrade.upgrade(db, version);
                OutboundMessageThreadsTableUpgrade.upgrade(db, version);
                OutboundMessagesTableUpgrade.upgrade(db, version);
                MessageThreadChangesTableUpgrade.createTable(db, version);
                OutboundMessageThreadChangesTableUpgrade.createTable(db, version);
                break;
            case 107:
                OutboundMessagesTableUpgrade.upgrade(db, version);
                OutboundReshareRecipientsTableUpgrade.createTable(db, version);
                break;
            case 108:
                IdentitiesTableUpgrade.upgrade(db, version);
                break;
            // Duplicate remote notebooks are upgraded after remote notebooks at both 110 and 122.
            case 110:
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                DuplicateRemoteNotebooksTableUpgrade.upgrade(db, version);
                break;
            // The size recompute runs only after both tables have gained their new columns at this
            // version.
            case 111:
                NotesTableUpgrade.upgrade(db, version);
                NotebooksTableUpgrade.upgrade(db, version);
                // The new size columns start from what is stored locally.
                MiscUpgrade.recomputeNoteSizesWithLocalValues(db, account);
                break;
            case 112:
                NotebooksTableUpgrade.upgrade(db, version);
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                break;
            case 114:
            case 116:
                SavedSearchesTableUpgrade.upgrade(db, version);
                break;
            case 115:
                DataLossReportsTableUpgrade.upgrade(db, version);
                break;
            case 118:
                // The string-group triggers of the rebuilt tables read the lookup table.
                StringGroupingLookupTableUpgrade.upgrade(db, version);
                LinkedNotesTableUpgrade.upgrade(db, version);
                NotesTableUpgrade.upgrade(db, version);
                NotebooksTableUpgrade.upgrade(db, version);
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                break;
            case 119:
            case 120:
                NotesTableUpgrade.upgrade(db, version);
                break;
            case 121:
                // The upload state table first appears at this version.
                UploadStateTableUpgrade.createTable(db, version);
                break;
            case 122:
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                NotebooksTableUpgrade.upgrade(db, version);
                SyncStateTableUpgrade.upgrade(db, version);
                DuplicateRemoteNotebooksTableUpgrade.upgrade(db, version);
                WorkspaceToNotebookTableUpgrade.upgrade(db, version);
                WorkspacesTableUpgrade.upgrade(db, version);
                break;
            case 123:
                RemoteNotebooksTableUpgrade.upgrade(db, version);
                WorkspacesTableUpgrade.upgrade(db, version);
                WorkspaceMembershipTableUpgrade.upgrade(db, version);
                break;
            case 124:
            case 125:
                WorkspacesTableUpgrade.upgrade(db, version);
                break;
            case 126:
                LinkedNotesTableUpgrade.upgrade(db, version);
                break;
            case 128:
                // The websocket table is created by the library's table object under the name
                // given here, using the same version number.
                WebSocketTable.INSTANCE.createTable(db, "websocket", version);
                break;
            case 130:
                NotebooksTableUpgrade.upgrade(db, version);
                break;
            case 131:
                TaskNoteTableUpgrade.upgrade(db, version);
                break;
            case 133:
            case 135:
            case 137:
                // At these three versions the library schema is brought to the matching version by
                // its own code.
                LibrarySchema.upgradeTo(db, version);
                break;
            case 134:
                LinkedNotesTableUpgrade.upgrade(db, version);
                NotesTableUpgrade.upgrade(db, version);
                break;
            // Versions 87, 102, 106, 109, 113, 117, 127, 129, 132, 136 and 138 to 140 land here.
            default:
                // No table changed at this version.
                break;
        }
    }
}
