package com.obnevio.lightnote.request

import androidx.annotation.Keep
import com.evernote.android.room.entity.ClientType2

/**
 * No defaults: pagination, source and syncSince must all be given.
 */
@Keep
data class SyncMemoListRequest (
        val pagination: Pagination,
        val source : ClientType2,
        val syncSince : Long
)
