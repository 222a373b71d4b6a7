package com.obnevio.lightnote.repository

import com.evernote.android.room.entity.ClientType
import com.evernote.android.room.entity.Memo
import com.obnevio.lightnote.bean.Pagination
import com.obnevio.lightnote.bean.ResponseJson
import kotlin.jvm.internal.Ref
import retrofit2.Call

/**
 * Reads currentPage.element on each invoke, so advancing the shared Ref makes the next call
 * request the following page.
 */
internal class SyncMemoListCall(private val api: MemoService, private val lastUpdateTime: Long, private val currentPage: Ref.ObjectRef<Pagination>) :
        Function0<Call<ResponseJson<List<Memo>>>> {

    override fun invoke(): Call<ResponseJson<List<Memo>>> {
        val syncMemoListRequest = SyncMemoListRequest(clientType = ClientType.ALL, lastUpdateTime = lastUpdateTime,
                pagination = currentPage.element, option = 1)
        return api.syncMemoList(syncMemoListRequest)
    }

}
