/*
 * Reads and writes an account's workspaces on its writable database and hands the results out as
 * RxJava streams. Every query goes through rows or count, which run raw SQL with bound arguments.
 * Most getters build on workspaces through observeWorkspaceList or getWorkspace. Saving replaces
 * any conflicting workspace row, while notebook links are inserted with conflicts ignored.
 * Deferred and fromCallable sources run their queries when subscribed, not when the method is
 * called; getWorkspaceIntent is the exception and blocks the calling thread.
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import app.note.NoteList
import app.note.SharingRestrictions
import app.util.AppUtils2
import app.util.Workspace
import com.evernote.client.Account
import com.evernote.provider.NotebookProvider.NotebookInfo
import com.evernote.ui.avatar.MemberAvatar
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import workspacedata.WorkspaceOptions
import workspacedata.WorkspaceRestrictions
import java.util.UUID

/**
 * The account's workspaces on its database: the workspaces table, the notebooks each holds
 * (workspaces_to_notebook, with the remote notebooks' rows in remote_notebooks) and the members
 * (workspaces_membership).
 */
class WorkspaceDaoImpl(private val account: Account) : WorkspaceDao {

    /** A notebook of a workspace: its guid, name, linked guid, the workspace's backing notebook and its last change. */
    internal data class WorkspaceNotebookRow(
        val notebookGuid: String,
        val name: String?,
        val linkedNotebookGuid: String?,
        val backingNotebookGuid: String?,
        val updated: Long
    )

    /**
     * Fetched from the account's database helper on each use rather than kept in a field.
     */
    private val db get() = account.databaseHelper.writableDatabase

    /**
     * Maps each row in cursor order through read and stops at the first moveToNext that returns
     * false; a read that returns null also ends the list there. use closes the cursor even when
     * read throws, and no rows give an empty list.
     */
    private fun <T> rows(sql: String, args: Array<String>, read: (Cursor) -> T): List<T> =
        db.rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) read(c) else null }.toList() }

    /**
     * Takes the first column of the first row as a long and narrows it to Int. This suits COUNT(*)
     * queries, which always return one row.
     */
    private fun count(sql: String, vararg args: String) = DatabaseUtils.longForQuery(db, sql, args).toInt()

    /**
     * The where text goes into the SQL as written, while its values are bound from args; "1"
     * matches every row. Rows come in ascending service_created order.
     */
    private fun workspaces(where: String, vararg args: String): List<Workspace> =
        rows("SELECT * FROM workspaces WHERE $where ORDER BY service_created", arrayOf(*args)) { AppUtils2.workspaceFromCursor(it) }

    /**
     * defer runs the query again on each subscription, so a subscriber sees the table as it is
     * then.
     */
    override fun observeWorkspaceList(): Observable<Workspace> = Observable.defer { Observable.fromIterable(workspaces("1")) }

    /**
     * Because of that order, the default is the workspace with the smallest service_created; with
     * no workspaces the stream is empty.
     */
    override fun observeDefaultWorkspace(): Observable<Workspace> = observeWorkspaceList().take(1)

    override fun getWorkspace(workspaceId: String): Maybe<Workspace> =
        Maybe.defer { workspaces("guid=?", workspaceId).firstOrNull()?.let { Maybe.just(it) } ?: Maybe.empty() }

    override fun observeWorkspaces(): Observable<Workspace> = observeWorkspaceList()

    /**
     * Writes the workspace's fields as one row. A missing backing guid is stored as an empty
     * string and missing restrictions as 0. With CONFLICT_REPLACE, a row that clashes on a unique
     * constraint is replaced.
     */
    override fun saveWorkspace(workspace: Workspace): Completable = Completable.fromAction {
        val values = ContentValues().apply {
            put("guid", workspace.guid)
            put("contact_id", workspace.contactId)
            put("name", workspace.name)
            put("backing_notebook_guid", workspace.backingNotebookGuid ?: "")
            put("service_created", workspace.serviceCreated)
            put("service_updated", workspace.serviceUpdated)
            put("user_id", workspace.userId)
            put("usn", workspace.updateSequenceNum)
            put("sharing_update_counter", workspace.sharingUpdateCounter)
            put("workspace_restrictions", workspace.workspaceRestrictions?.toFlags() ?: 0)
            put("notebook_restrictions", workspace.notebookRestrictions?.let { AppUtils2.notebookRestrictionsToFlags(it) } ?: 0)
            put("is_dirty", if (workspace.isDirty) 1 else 0)
            put("description_text", workspace.descriptionText)
            // Written only when a type is set. Otherwise the column is left out, and the inserted
            // row takes that column's default.
            workspace.workspaceType?.let { put("workspace_type", it.ordinal) }
        }
        db.insertWithOnConflict("workspaces", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** A new workspace made here, with a new backing notebook, both to be uploaded by the next sync. */
    override fun createWorkspace(workspaceName: String, businessId: String, options: WorkspaceOptions): Single<CreateWorkspaceResult> =
        Single.defer {
            val now = System.currentTimeMillis()
            // The backing notebook exists only as an object with a random guid and the workspace's
            // name. It is returned to the caller, and this DAO writes no row for it.
            val notebook = NoteList().apply {
                guid = UUID.randomUUID().toString()
                name = workspaceName
            }
            val workspace = Workspace(
                UUID.randomUUID().toString(), 0, workspaceName, notebook.guid, now, now, account.userId, 0, 0,
                isDirty = true, descriptionText = options.description, workspaceType = options.workspaceType
            )
            // The workspace row is saved first, then its backing guid is linked under its own
            // guid, so the backing notebook becomes its first entry in workspaces_to_notebook. The
            // result is emitted after both steps complete.
            saveWorkspace(workspace).andThen(addWorkspaceNotebook(workspace, true, workspace.guid, true, false))
                .toSingleDefault(CreateWorkspaceResult(workspace, notebook))
        }

    /**
     * Links the workspace's backing notebook to workspaceGuid; a workspace with no backing guid
     * writes nothing.
     */
    override fun addWorkspaceNotebook(
        workspace: Workspace, isVisible: Boolean, workspaceGuid: String, isBackingNotebook: Boolean, isNonZeroUsn: Boolean
    ): Completable = Completable.fromAction {
        workspace.backingNotebookGuid?.let { addNotebook(workspaceGuid, it) }
    }

    /**
     * With CONFLICT_IGNORE, an insert that clashes with an existing row is dropped and the
     * existing row kept.
     */
    private fun addNotebook(workspaceGuid: String, notebookGuid: String) {
        db.insertWithOnConflict("workspaces_to_notebook", null, ContentValues().apply {
            put("workspace_guid", workspaceGuid)
            put("notebook_guid", notebookGuid)
        }, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * Each notebook has its own insert, and no transaction wraps them, so a failure part-way keeps
     * the links already written.
     */
    override fun addNotebooks(workspaceGuid: String, notebooks: List<NotebookInfo>): Completable =
        Completable.fromAction { notebooks.forEach { addNotebook(workspaceGuid, it.notebookGuid) } }

    /**
     * Returns one row per linked notebook. The share name and the remote guid are null when no
     * remote_notebooks row matches the LEFT JOIN. The last column is the latest updated time among
     * that remote notebook's linked notes, or 0 when it has none.
     */
    private fun notebookRows(workspaceGuid: String): List<WorkspaceNotebookRow> = rows(
        "SELECT wtn.notebook_guid, lnb.share_name, lnb.guid, w.backing_notebook_guid," +
                " IFNULL((SELECT MAX(updated) FROM linked_notes WHERE linked_notebook_guid=lnb.guid), 0)" +
                " FROM workspaces_to_notebook wtn JOIN workspaces w ON w.guid=wtn.workspace_guid" +
                " LEFT JOIN remote_notebooks lnb ON lnb.notebook_guid=wtn.notebook_guid WHERE wtn.workspace_guid=?",
        arrayOf(workspaceGuid)
    ) { WorkspaceItemConverter.convert(it) }

    /** The workspace's notebooks with their notes, by the time of their last change. */
    override fun listNotebooks(workspaceGuid: String, updatedOnSortOrder: UpdatedSortOrder): Observable<NotebookWorkspaceItem> =
        Observable.defer {
            // Runs a further query per notebook for its active notes, so the work grows with the
            // number of notebooks.
            val items = notebookRows(workspaceGuid).map { row ->
                val notes = rows("SELECT title, guid, updated FROM linked_notes WHERE linked_notebook_guid=? AND is_active=1",
                    arrayOf(row.linkedNotebookGuid ?: "")) { NoteWorkspaceItemConverter.convert(it) }
                // A notebook is flagged as the backing notebook when its guid equals the
                // workspace's backing guid, as happens for the link createWorkspace adds.
                NotebookWorkspaceItem(row.name ?: "", row.notebookGuid, row.updated, notes, row.notebookGuid == row.backingNotebookGuid)
            }
            // Any order other than UPDATED_ASC sorts newest first.
            val order = if (updatedOnSortOrder == UpdatedSortOrder.UPDATED_ASC) UpdatedAscComparator<NotebookWorkspaceItem>()
            else UpdatedDescComparator<NotebookWorkspaceItem>()
            Observable.fromIterable(items.sortedWith(order))
        }

    /**
     * Three counting queries give the workspace's linked notebooks, the active notes of those
     * notebooks' remote rows, and its members. Missing restrictions become default-constructed
     * objects.
     */
    private fun workspaceData(workspace: Workspace): WorkspaceDataObject = WorkspaceDataObject(
        workspace,
        count("SELECT COUNT(*) FROM workspaces_to_notebook WHERE workspace_guid=?", workspace.guid),
        count("SELECT COUNT(*) FROM linked_notes WHERE is_active=1 AND linked_notebook_guid IN (SELECT lnb.guid FROM remote_notebooks lnb" +
                " JOIN workspaces_to_notebook wtn ON wtn.notebook_guid=lnb.notebook_guid WHERE wtn.workspace_guid=?)", workspace.guid),
        count("SELECT COUNT(*) FROM workspaces_membership WHERE workspace_guid=?", workspace.guid),
        workspace.workspaceRestrictions ?: WorkspaceRestrictions(),
        workspace.notebookRestrictions ?: SharingRestrictions()
    )

    override fun observeWorkspaceData(): Observable<WorkspaceDataObject> = observeWorkspaceList().map { workspaceData(it) }

    override fun getWorkspaceData(workspaceGuid: String): Single<WorkspaceDataObject> = getWorkspaceDataLocal(workspaceGuid)

    /**
     * A guid with no workspace yields WorkspaceDataObject.EMPTY rather than an error.
     */
    override fun getWorkspaceDataLocal(workspaceGuid: String): Single<WorkspaceDataObject> =
        getWorkspace(workspaceGuid).map { workspaceData(it) }.toSingle(WorkspaceDataObject.EMPTY)

    /** The notes of the workspace's backing notebook. */
    override fun getWorkspaceIntent(workspaceGuid: String): Intent {
        // blockingGet queries on the calling thread and gives null when nothing matches. In that
        // case the guid itself is resolved as a notebook guid, and the name passed on is null.
        val workspace = getWorkspace(workspaceGuid).blockingGet()
        return account.providerHelper.getLinkedNotebookIntent(
            account.providerHelper.resolveNotebookGuid(workspace?.backingNotebookGuid ?: workspaceGuid), workspace?.name, 0
        )
    }

    /**
     * Links and memberships are deleted before the row itself. The three deletes run outside a
     * transaction, so a failure between them can leave the row without its links.
     */
    override fun deleteWorkspace(guid: String) {
        clearWorkspace(guid)
        db.delete("workspaces", "guid=?", arrayOf(guid))
    }

    /**
     * The prefix is joined without a separator, so it must end in a slash to give
     * prefix/spaces/guid.
     */
    override fun getWorkspaceLink(guid: String): Single<String> =
        Single.fromCallable { account.info.getWebPrefixUrl() + "spaces/" + guid }

    /** The notebook restrictions of the workspace that holds the notebook; an error when none does. */
    override fun getNotebookRestrictions(guid: String): Single<SharingRestrictions> = Single.fromCallable {
        // The subquery finds the workspace_guid of a link for this notebook. If no link exists, or
        // the linked workspace is gone, the throw fails the Single with that error.
        val workspace = workspaces("guid=(SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid=?)", guid).firstOrNull()
            ?: throw NoSuchElementException("No workspace for notebook $guid")
        workspace.notebookRestrictions ?: SharingRestrictions()
    }

    /**
     * Yields default restrictions when none are stored, and completes empty for an unknown guid.
     */
    override fun observeRestrictions(guid: String): Maybe<WorkspaceRestrictions> =
        getWorkspace(guid).map { it.workspaceRestrictions ?: WorkspaceRestrictions() }

    /**
     * Changes only the count column of an existing row; an unknown guid updates nothing.
     */
    override fun setUpdateCount(workspaceGuid: String, count: Int) {
        db.update("workspaces", ContentValues().apply { put("workspace_update_count", count) }, "guid=?", arrayOf(workspaceGuid))
    }

    /** Drops what the workspace holds: its notebooks and members. */
    override fun clearWorkspace(workspaceGuid: String) {
        db.delete("workspaces_to_notebook", "workspace_guid=?", arrayOf(workspaceGuid))
        db.delete("workspaces_membership", "workspace_guid=?", arrayOf(workspaceGuid))
    }

    /**
     * Columns are read by position: recipient_id first, then privilege.
     */
    override fun listMemberAvatars(workspaceGuid: String): Single<List<MemberAvatar>> = Single.fromCallable {
        rows("SELECT recipient_id, privilege FROM workspaces_membership WHERE workspace_guid=?", arrayOf(workspaceGuid)) {
            MemberAvatar(it.getInt(0), it.getInt(1))
        }
    }

    override fun getMemberCount(workspaceGuid: String): Single<Int> =
        Single.fromCallable { count("SELECT COUNT(*) FROM workspaces_membership WHERE workspace_guid=?", workspaceGuid) }

    /** The workspace that holds the notebook. */
    override fun getWorkspaceGuid(workflowId: String): Single<String> = Single.fromCallable {
        // stringForQuery throws when no link matches, so the Single then fails rather than
        // emitting null.
        DatabaseUtils.stringForQuery(db, "SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid=?", arrayOf(workflowId))
    }

    /**
     * Completes empty both for an unknown guid and for a workspace whose name is null.
     */
    override fun observeWorkspaceName(workflowId: String): Maybe<String> =
        getWorkspace(workflowId).flatMap { w -> w.name?.let { Maybe.just(it) } ?: Maybe.empty() }

    override fun getNotebookCount(workspaceGuid: String): Maybe<Int> =
        Maybe.fromCallable { count("SELECT COUNT(*) FROM workspaces_to_notebook WHERE workspace_guid=?", workspaceGuid) }

    /**
     * True once the stored usn is positive; saveWorkspace writes that column from the workspace's
     * update sequence number.
     */
    override fun isWorkspaceSynced(workspaceGuid: String): Single<Boolean> =
        Single.fromCallable { count("SELECT COUNT(*) FROM workspaces WHERE guid=? AND usn>0", workspaceGuid) > 0 }

    /**
     * Builds an unsaved notebook object from the backing guid and name. It emits one item when the
     * workspace exists and nothing otherwise.
     */
    override fun observeBackingNotebook(workspaceGuid: String, webLink: Boolean): Observable<NoteList> =
        getWorkspace(workspaceGuid).toObservable().map { w ->
            NoteList().apply {
                guid = w.backingNotebookGuid
                name = w.name
            }
        }
}
