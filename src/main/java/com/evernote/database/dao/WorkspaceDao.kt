/*
 * Declares the workspace data operations. It returns RxJava types: Observable for ongoing streams,
 * Single for one result, Maybe where a result can be absent, and Completable for writes that
 * report only success or failure. deleteWorkspace, setUpdateCount, clearWorkspace and
 * getWorkspaceIntent are plain calls without a reactive wrapper. Items are identified by workspace
 * guid, and two methods take a workflowId instead.
 */
package com.evernote.database.dao

import android.content.Intent
import com.evernote.ui.avatar.MemberAvatar
import app.note.NoteList
import com.evernote.provider.NotebookProvider.NotebookInfo
import app.util.Workspace
import app.note.SharingRestrictions
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import workspacedata.WorkspaceOptions
import workspacedata.WorkspaceRestrictions

interface WorkspaceDao {
    fun observeWorkspaceList(): Observable<Workspace>
    fun observeDefaultWorkspace(): Observable<Workspace>
    fun getWorkspace(workspaceId: String): Maybe<Workspace>
    fun observeWorkspaces(): Observable<Workspace>
    fun saveWorkspace(workspace: Workspace): Completable
    /**
     * Emits the new workspace together with its backing notebook as a CreateWorkspaceResult, and
     * either field can be null.
     */
    fun createWorkspace(
            workspaceName: String,
            businessId: String,
            options: WorkspaceOptions
    ): Single<CreateWorkspaceResult>

    /**
     * By default the notebook is visible, uses the workspace's own guid, and is neither backing
     * nor non-zero usn. Kotlin lets implementations inherit these defaults but not declare their
     * own.
     */
    fun addWorkspaceNotebook(
            workspace: Workspace,
            isVisible: Boolean = true,
            workspaceGuid: String = workspace.guid,
            isBackingNotebook: Boolean = false,
            isNonZeroUsn: Boolean = false
    ): Completable

    fun addNotebooks(workspaceGuid: String, notebooks: List<NotebookInfo>): Completable
    /**
     * The UpdatedSortOrder value picks the direction, and UPDATED_ASC or UPDATED_DESC match the
     * two updatedOn comparators.
     */
    fun listNotebooks(workspaceGuid: String, updatedOnSortOrder: UpdatedSortOrder): Observable<NotebookWorkspaceItem>
    fun observeWorkspaceData(): Observable<WorkspaceDataObject>
    fun getWorkspaceData(workspaceGuid: String): Single<WorkspaceDataObject>
    fun getWorkspaceDataLocal(workspaceGuid: String): Single<WorkspaceDataObject>
    fun getWorkspaceIntent(workspaceGuid: String): Intent
    fun deleteWorkspace(guid: String)
    fun getWorkspaceLink(guid: String): Single<String>
    fun getNotebookRestrictions(guid: String): Single<SharingRestrictions>
    fun observeRestrictions(guid: String): Maybe<WorkspaceRestrictions>
    fun setUpdateCount(workspaceGuid: String, count: Int)
    fun clearWorkspace(workspaceGuid: String)
    fun listMemberAvatars(workspaceGuid: String): Single<List<MemberAvatar>>
    fun getMemberCount(workspaceGuid: String): Single<Int>
    fun getWorkspaceGuid(workflowId: String): Single<String>
    fun observeWorkspaceName(workflowId: String): Maybe<String>
    fun getNotebookCount(workspaceGuid: String): Maybe<Int>
    fun isWorkspaceSynced(workspaceGuid: String): Single<Boolean>
    fun observeBackingNotebook(workspaceGuid: String, webLink: Boolean): Observable<NoteList>
}
