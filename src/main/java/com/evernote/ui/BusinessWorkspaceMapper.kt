/*
 * Rebuilds a workspace from an incoming row, adds random amounts to its counts and makes it
 * invite-only. It saves the workspace and returns the record read back from storage.
 */
package com.evernote.ui

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Function
import app.util.Workspace
import app.workspace.WorkspaceType

internal open class BusinessWorkspaceMapper(private val owner: TestPreferenceActivity.PreferenceActions) : Function<Any, Any?> {
    override fun apply(workspaceDataObject: Any): Any? {
        // The cast throws ClassCastException if the stream delivers anything other than a
        // WorkspaceDataObject.
        val d = workspaceDataObject as WorkspaceDataObject
        val workspace = Workspace(
            d.workspace.guid,
            d.workspace.contactId,
            d.workspace.name,
            d.workspace.backingNotebookGuid,
            d.workspace.serviceCreated,
            d.workspace.serviceUpdated,
            d.workspace.userId,
            d.workspace.updateSequenceNum,
            d.workspace.sharingUpdateCounter,
            null,
            null,
            null,
            null,
            false,
            d.workspace.descriptionText,
            d.workspace.workspaceType
        )
        // Adds a random value from 0 to 9, because Math.random() stays below 1.0 and toInt()
        // truncates: 0.97 * 10 gives 9.
        workspace.notebookCount = workspace.notebookCount + (Math.random() * 10.0).toInt()
        workspace.memberCount = workspace.notebookCount + (Math.random() * 10.0).toInt()
        workspace.workspaceType = WorkspaceType.INVITE_ONLY
        // Blocks the calling thread until the save completes, so the reload below only runs after
        // the write.
        owner.activity.account.workspaceDao.saveWorkspace(workspace).blockingAwait()
        // Blocks again to read the record back by the same guid, and that stored record becomes
        // the mapped value.
        return owner.activity.account.workspaceDao.getWorkspaceData(d.workspace.guid).blockingGet()
    }
}
