package app.util

import app.note.SharingRestrictions
import app.workspace.WorkspaceType
import workspacedata.WorkspaceRestrictions

/**
 * A workspace of a business, as the workspaces table keeps it. The member and notebook counts
 * start from the ones the service gave, when it gave any.
 */
data class Workspace(
    val guid: String,
    val contactId: Int,
    val name: String?,
    val backingNotebookGuid: String?,
    val serviceCreated: Long,
    val serviceUpdated: Long,
    val userId: Int,
    val updateSequenceNum: Int,
    val sharingUpdateCounter: Int,
    val workspaceRestrictions: WorkspaceRestrictions? = null,
    val notebookRestrictions: SharingRestrictions? = null,
    val serviceMemberCount: Int? = null,
    val serviceNotebookCount: Int? = null,
    val isDirty: Boolean = false,
    val descriptionText: String? = null,
    var workspaceType: WorkspaceType? = null
) {
    var memberCount: Int = serviceMemberCount ?: 0
    var notebookCount: Int = serviceNotebookCount ?: 0
}
