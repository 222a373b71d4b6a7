/*
 * Sync request with client type, a syncSince value, nullable pagination and an API version that,
 * unlike CreateMemoRequest, has no default.
 */
package com.obnevio.lightnote.repository

import androidx.annotation.Keep
import com.evernote.android.room.entity.MemoClientType
import com.obnevio.lightnote.bean.Pagination

@Keep
data class SyncMemoListRequest(
    val source: MemoClientType,
    val syncSince:Long,
    val pagination: Pagination?,
    val apiVersion: Int
)
