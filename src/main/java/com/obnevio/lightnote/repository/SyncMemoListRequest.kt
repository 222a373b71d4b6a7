package com.obnevio.lightnote.repository

import androidx.annotation.Keep
import com.evernote.android.room.entity.ClientType2
import com.obnevio.lightnote.bean.Pagination

@Keep
data class SyncMemoListRequest(
    val source: ClientType2,
    val syncSince:Long,
    val pagination: Pagination?,
    val apiVersion: Int
)
