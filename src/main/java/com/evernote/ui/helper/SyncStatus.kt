/*
 * Snapshot of sync state for an account: progress, status code, memory flag and messages.
 */
package com.evernote.ui.helper

import com.evernote.client.Account

data class SyncStatus(
    val account: Account?,
    val progress: Int = -1,
    val status: Int = 0,
    val lowMemory: Boolean = false,
    val statusMsg: String? = null,
    val notebookName: String? = null
)
