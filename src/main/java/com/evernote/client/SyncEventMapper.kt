/*
 * Returns each sync event unchanged, as an identity map for Rx.
 */
package com.evernote.client

import io.reactivex.functions.Function

internal object SyncEventMapper : Function<SyncEvent, SyncEvent> {
    override fun apply(syncEvent: SyncEvent): SyncEvent {
        return syncEvent
    }
}
