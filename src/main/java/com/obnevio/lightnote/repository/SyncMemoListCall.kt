package com.obnevio.lightnote.repository

import com.evernote.android.room.entity.MemoClientType
import com.evernote.android.room.entity.Memo
import com.obnevio.lightnote.bean.Pagination
import com.obnevio.lightnote.bean.ResponseJson
import retrofit2.Call

/**
 * Asks for the page that currentPage names; the sync loop makes one call for each page.
 */
internal class SyncMemoListCall(private val api: MemoService, private val lastUpdateTime: Long, private val currentPage: Pagination?) :
        Function0<Call<ResponseJson<List<Memo>>>> {

    override fun invoke(): Call<ResponseJson<List<Memo>>> {
        val syncMemoListRequest = SyncMemoListRequest(source = MemoClientType.ALL, syncSince = lastUpdateTime,
                pagination = currentPage, apiVersion = 1)
        return api.syncMemoList(syncMemoListRequest)
    }

}
