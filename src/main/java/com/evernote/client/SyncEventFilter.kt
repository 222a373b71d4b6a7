/*
 * Lets through only the events that end a sync: SyncDone or SyncError.
 */
package com.evernote.client

import io.reactivex.functions.Predicate

internal object SyncEventFilter : Predicate<SyncEvent> {
    override fun test(syncEvent: SyncEvent): Boolean {
        return syncEvent is SyncEvent.SyncDone || syncEvent is SyncEvent.SyncError
    }
}
