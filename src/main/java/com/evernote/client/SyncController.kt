/*
 * Declares the sync layer's interface: streams of sync events and of idleness, and posting (with a
 * refresh-UI flag) and dispatching events. It also covers starting a sync, which reports whether
 * it started, and a check for a running sync.
 */
package com.evernote.client

import io.reactivex.Single
import io.reactivex.Observable

interface SyncController {
    fun observeEvents(): Observable<SyncEvent>
    fun observeIdle(): Single<Boolean>
    fun postEvent(event: SyncEvent, refreshUi: Boolean)
    fun dispatchEvent(event: SyncEvent)
    fun startSync(syncOptions: SyncService.SyncOptions, name: String): Boolean
    fun isSyncing(): Boolean
}
