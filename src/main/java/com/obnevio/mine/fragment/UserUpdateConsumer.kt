/*
 * Refreshes the fragment's sync status on every SyncEvent, whatever the event holds.
 */
package com.obnevio.mine.fragment

import com.evernote.client.SyncEvent
import io.reactivex.functions.Consumer

class UserUpdateConsumer<T>(private val fragment: MineFragment) : Consumer<SyncEvent> {
    override fun accept(event: SyncEvent) {
        MineFragment.refreshSyncStatus(fragment)
    }
}
