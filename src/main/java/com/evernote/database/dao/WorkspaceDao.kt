package com.evernote.database.dao

import android.content.Intent
import com.evernote.ui.avatar.MemberAvatar
import app.note.NoteList
import entity.NotebookInfo
import app.util.Workspace
import app.note.SharingRestrictions
import vj.a0_2
import vj.a_2
import vj.m_2
import vj.t_2
import workspacedata.WorkspaceOptions
import workspacedata.WorkspaceRestrictions

interface WorkspaceDao {
    fun observeWorkspaceList(): t_2<Workspace>
    fun observeDefaultWorkspace(): t_2<Workspace>
    fun getWorkspace(workspaceId: String): m_2<Workspace>
    fun observeWorkspaces(): t_2<Workspace>
    fun saveWorkspace(workspace: Workspace): a_2
    fun createWorkspace(
            workspaceName: String,
            businessId: String,
            options: WorkspaceOptions
    ): a0_2<CreateWorkspaceResult>

    /**
     * Defaults: visible, workspaceGuid taken from workspace.guid, not a backing notebook,
     * isNonZeroUsn false. Callers may pass a workspaceGuid other than workspace.guid.
     */
    fun addWorkspaceNotebook(
            workspace: Workspace,
            isVisible: Boolean = true,
            workspaceGuid: String = workspace.guid,
            isBackingNotebook: Boolean = false,
            isNonZeroUsn: Boolean = false
    ): a_2

    fun addNotebooks(workspaceGuid: String, notebooks: List<NotebookInfo>): a_2
    /**
     * Order of the returned items follows updatedOnSortOrder; see UpdatedAscComparator and
     * UpdatedDescComparator.
     */
    fun listNotebooks(workspaceGuid: String, updatedOnSortOrder: UpdatedSortOrder): t_2<NotebookWorkspaceItem>
    fun observeWorkspaceData(): t_2<WorkspaceDataObject>
    fun getWorkspaceData(workspaceGuid: String): a0_2<WorkspaceDataObject>
    fun getWorkspaceDataLocal(workspaceGuid: String): a0_2<WorkspaceDataObject>
    fun getWorkspaceIntent(workspaceGuid: String): Intent
    fun deleteWorkspace(guid: String)
    fun getWorkspaceLink(guid: String): a0_2<String>
    fun getNotebookRestrictions(guid: String): a0_2<SharingRestrictions>
    fun observeRestrictions(guid: String): m_2<WorkspaceRestrictions>
    fun setUpdateCount(workspaceGuid: String, count: Int)
    fun clearWorkspace(workspaceGuid: String)
    fun listMemberAvatars(workspaceGuid: String): a0_2<List<MemberAvatar>>
    fun getMemberCount(workspaceGuid: String): a0_2<Int>
    /**
     * Takes a workflowId and looks up a workspace guid from it, unlike most methods here, which
     * take a workspace guid.
     */
    fun getWorkspaceGuid(workflowId: String): a0_2<String>
    fun observeWorkspaceName(workflowId: String): m_2<String>
    fun getNotebookCount(workspaceGuid: String): m_2<Int>
    fun isWorkspaceSynced(workspaceGuid: String): a0_2<Boolean>
    fun observeBackingNotebook(workspaceGuid: String, webLink: Boolean): t_2<NoteList>
}
