/*
 * Bundles a Pagination, a MemoClientType source and a Long syncSince into one request.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep
import com.evernote.android.room.entity.MemoClientType

@Keep
data class SyncMemoListRequest (
        val pagination: Pagination,
        val source : MemoClientType,
        val syncSince : Long
)
