/*
 * Runs memo share, delete and recycle-bin actions against MemoActionApi: each wraps the guid in
 * its request object, passes the Retrofit call to callApi and returns its ResponseJson as is. The
 * service is created on first use through the lazy and reused afterwards.
 */
package com.obnevio.lightnote.repository

import androidx.annotation.WorkerThread
import com.obnevio.lightnote.bean.RecycleOperation
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.callApi
import com.obnevio.lightnote.request.DeleteMemoRequest
import com.obnevio.lightnote.request.RecycleMemoRequest
import com.obnevio.lightnote.request.ShareMemoRequest

class MemoOperationRepository {

    private val apiLazy = lazy {
        ServiceFactory.getService(MemoActionApi::class.java)
    }

    private val api: MemoActionApi
        get() = apiLazy.value

    fun shareMemo(guid: String): ResponseJson<Any> {
        return callApi { api.shareMemo(ShareMemoRequest(guid)) }
    }

    @WorkerThread
    fun deleteMemo(guid: String): ResponseJson<Any> {
        return callApi { api.deleteMemo(DeleteMemoRequest(guid)) }
    }

    fun recycleMemo(guid: String, operation: RecycleOperation): ResponseJson<Any> {
        return callApi { api.moveToRecycleBin(RecycleMemoRequest(guid, operation)) }
    }
}
