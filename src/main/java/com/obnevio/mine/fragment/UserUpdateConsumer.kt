package com.obnevio.mine.fragment

import com.evernote.client.SyncEvent2
import io.reactivex.functions.Consumer

class UserUpdateConsumer<T>(private val fragment: MineFragment) : Consumer<SyncEvent2> {
    /**
     * Any sync event refreshes the status, and the event's contents are not read.
     */
    override fun accept(event: SyncEvent2) {
        MineFragment.refreshSyncStatus(fragment)
    }
}
