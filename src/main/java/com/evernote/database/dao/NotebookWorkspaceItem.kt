package com.evernote.database.dao

/**
 * Represents a notebook with a list of notes inside.
 */
data class NotebookWorkspaceItem(
        override val name: String,
        override val guid: String,
        override val updatedOn: Long,
        val notes: List<NoteWorkspaceItem>,
        val isBackingNotebook: Boolean
) : WorkspaceItem(name, guid, updatedOn)
