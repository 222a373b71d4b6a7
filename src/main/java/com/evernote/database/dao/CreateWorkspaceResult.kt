package com.evernote.database.dao

import app.util.Notebook
import app.util.Workspace

/**
 * Both fields are nullable, so callers must handle either being absent.
 */
internal data class CreateWorkspaceResult(
        val workspace: Workspace?,
        val backingNotebook: Notebook?
)
