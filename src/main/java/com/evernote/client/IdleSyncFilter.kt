/*
 * Passes a tick only while the owner's sync controller reports no sync running; the tick value
 * itself is ignored.
 */
package com.evernote.client

import io.reactivex.functions.Predicate

internal class IdleSyncFilter(private val owner: SyncEventObservableMapper) : Predicate<Long> {
    override fun test(aLong: Long): Boolean {
        return !owner.syncController.isSyncing()
    }
}
