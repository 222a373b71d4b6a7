package com.evernote.ui.workspace.detail

import com.evernote.client.AccountManager
import com.evernote.util.FeatureAvailability
import com.evernote.util.FeatureFlags
import kotlinx.coroutines.CoroutineDispatcher
import util.system.UuidProvider

/**
 * The workspaces of the signed-in account, as the workspace screens read them.
 */
class WorkspaceDetailRepository(
    val accountManager: AccountManager,
    val features: FeatureAvailability,
    val dispatcher: CoroutineDispatcher,
    val idGenerator: UuidProvider,
    val featureFlags: FeatureFlags
)
