package com.evernote.client

import io.reactivex.functions.Function

/**
 * Identity mapping that passes every event through unchanged.
 */
internal object SyncEventMapper : Function<SyncEvent2, SyncEvent2> {
    override fun apply(syncEvent: SyncEvent2): SyncEvent2 {
        return syncEvent
    }
}
