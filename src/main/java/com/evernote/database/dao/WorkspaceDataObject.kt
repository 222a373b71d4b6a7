/*
 * Bundles a workspace with its notebook, note and member counts and its restrictions. EMPTY uses
 * -1 for every count.
 */
package com.evernote.database.dao

import app.note.SharingRestrictions
import app.util.Workspace
import workspacedata.WorkspaceRestrictions

data class WorkspaceDataObject(
        val workspace: Workspace,
        val notebookCount: Int,
        val noteCount: Int,
        val memberCount: Int,
        val restrictions: WorkspaceRestrictions,
        val notebookRestrictions: SharingRestrictions
) {
    companion object {
        val EMPTY = WorkspaceDataObject(
                Workspace("", 0, null, null, 0, 0, 0, 0, 0),
                -1, -1, -1,
                WorkspaceRestrictions(),
                SharingRestrictions()
        )
    }

    /**
     * True only when both counts are exactly 0, so EMPTY with its -1 counts is not empty here.
     */
    fun isEmpty() = notebookCount == 0 && noteCount == 0
    /**
     * Compares identity with EMPTY, not value, so only that exact instance returns false.
     */
    fun isNotEmpty() = this !== EMPTY
}
