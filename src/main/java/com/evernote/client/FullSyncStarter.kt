/*
 * An Rx consumer that starts a manual sync on every value it receives, ignoring the value itself.
 * It throws IllegalStateException when the controller reports that the sync did not start.
 */
package com.evernote.client

import io.reactivex.functions.Consumer

internal class FullSyncStarter<T>(syncController: SyncController) : Consumer<T> {
    private val syncController: SyncController = syncController

    override fun accept(t: T) {
        val syncStarted = syncController.startSync(SyncService.SyncOptions(SyncService.SyncType.MANUAL), "FullSyncObservable")
        if (!syncStarted) {
            throw IllegalStateException("For some reason the sync couldn't be started")
        }
    }
}
