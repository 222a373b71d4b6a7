/*
 * Maps every tick to one fixed answer: true only if its event is a SyncDone with success set.
 */
package com.evernote.client

import io.reactivex.functions.Function

internal class UploadingStateMapper(private val syncEvent: SyncEvent) : Function<Long, Boolean> {
    override fun apply(aLong: Long): Boolean {
        return syncEvent is SyncEvent.SyncDone && syncEvent.success
    }
}
