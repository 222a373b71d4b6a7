/*
 * Pairs a created workspace with its backing notebook; either may be null.
 */
package com.evernote.database.dao

import app.note.NoteList
import app.util.Workspace

data class CreateWorkspaceResult(
        val workspace: Workspace?,
        val backingNotebook: NoteList?
)
