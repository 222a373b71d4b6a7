package workspacedata

import app.workspace.WorkspaceType

/** How a new workspace is made. */
class WorkspaceOptions(val description: String? = null, val workspaceType: WorkspaceType? = null)
