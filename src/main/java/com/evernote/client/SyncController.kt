package com.evernote.client

import io.reactivex.Single
import io.reactivex.Observable

/**
 * startSync returns false when no sync was started. postEvent carries a UI refresh flag and
 * dispatchEvent does not.
 */
interface SyncController {
    fun observeEvents(): Observable<SyncEvent2>
    fun observeIdle(): Single<Boolean>
    fun postEvent(event: SyncEvent2, refreshUi: Boolean)
    fun dispatchEvent(event: SyncEvent2)
    fun startSync(syncOptions: SyncService.SyncOptions, name: String): Boolean
    fun isSyncing(): Boolean
}
