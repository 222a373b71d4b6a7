package com.evernote.client

import io.reactivex.functions.Predicate

/**
 * Passes only terminal events, either sync done or sync error.
 */
internal object SyncEventFilter : Predicate<SyncEvent2> {
    override fun test(syncEvent: SyncEvent2): Boolean {
        return syncEvent is SyncEvent2.SyncDone || syncEvent is SyncEvent2.SyncError
    }
}
