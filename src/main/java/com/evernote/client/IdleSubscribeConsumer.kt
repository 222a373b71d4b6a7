package com.evernote.client

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Waiting for the sync to go idle starts one when none runs, so the waiter sees a sync end and
 * learns whether what was uploaded went up.
 */
internal class IdleSubscribeConsumer(private val syncController: SyncController) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        if (!syncController.isSyncing()) {
            syncController.startSync(SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), "waiting for idle")
        }
    }
}
