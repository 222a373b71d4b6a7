package com.evernote.client

import vj.a0_2
import vj.t_2

/**
 * startSync returns false when no sync was started. postEvent carries a UI refresh flag and
 * dispatchEvent does not.
 */
interface SyncController {
    fun observeEvents(): t_2<SyncEvent2>
    fun observeIdle(): a0_2<Boolean>
    fun postEvent(event: SyncEvent2, refreshUi: Boolean)
    fun dispatchEvent(event: SyncEvent2)
    fun startSync(syncOptions: SyncService.SyncOptions, name: String): Boolean
    fun isSyncing(): Boolean
}
