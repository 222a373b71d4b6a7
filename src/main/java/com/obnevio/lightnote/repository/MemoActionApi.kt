/*
 * Declares the memo action endpoints (share, delete and move to the recycle bin). Each posts its
 * request object and returns a Retrofit Call of ResponseJson<Any>, so callers read only success or
 * error, not a payload.
 */
package com.obnevio.lightnote.repository

import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.CachedService
import com.obnevio.lightnote.request.DeleteMemoRequest
import com.obnevio.lightnote.request.RecycleMemoRequest
import com.obnevio.lightnote.request.ShareMemoRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MemoActionApi : CachedService {

    @POST("/third/memo/restful/v1/sharedMemo")
    fun shareMemo(@Body request: ShareMemoRequest): Call<ResponseJson<Any>>

    @POST("/third/memo/restful/v1/deleteMemo")
    fun deleteMemo(@Body request: DeleteMemoRequest): Call<ResponseJson<Any>>

    @POST("/third/memo/restful/v1/memoRecycleBin")
    fun moveToRecycleBin(@Body request: RecycleMemoRequest): Call<ResponseJson<Any>>
}
