package com.obnevio.lightnote.activity

import com.obnevio.lightnote.repository.MemoSyncService

/**
 * Every emission starts a sync; the emitted value, null included, is ignored.
 */
internal object MemoRefreshConsumer : zj.f_2<Long> {
    override fun accept(t: Long?) {
        MemoSyncService.startSync()
    }
}
