package com.obnevio.mine.fragment

import com.evernote.client.SyncService
import io.reactivex.functions.Consumer

class UserUpdateConsumer<T>(private val fragment: MineFragment) : Consumer<SyncService.SyncEvent2> {
    /**
     * Any sync event refreshes the status, and the event's contents are not read.
     */
    override fun accept(event: SyncService.SyncEvent2) {
        fragment.refreshSyncStatus()
    }
}
