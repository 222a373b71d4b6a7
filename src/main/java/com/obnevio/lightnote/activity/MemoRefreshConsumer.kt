/*
 * An RxJava consumer that starts a memo sync each time it receives a Long.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.repository.MemoSyncService
import io.reactivex.functions.Consumer

internal object MemoRefreshConsumer : Consumer<Long> {
    /**
     * The emitted value is ignored; only its arrival matters.
     */
    override fun accept(t: Long?) {
        MemoSyncService.startSync()
    }
}
