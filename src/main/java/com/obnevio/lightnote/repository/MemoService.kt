/*
 * Declares the Retrofit endpoints for memos, signatures, resources, user info and membership, each
 * a POST to a path under /third/memo/restful/v1. Every method returns an unexecuted Call. The
 * caller decides whether to run it synchronously or enqueue it, and must unwrap the ResponseJson
 * envelope. All endpoints send the same DISALLOW-TIP-NET-ERROR header with the value TRUE.
 */
package com.obnevio.lightnote.repository

import com.evernote.android.room.entity.Memo
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.UserInfoBean
import com.obnevio.lightnote.http.CachedService
import com.obnevio.lightnote.membership.LightUserInfo
import com.obnevio.lightnote.repository.file.GetSigReplyData
import com.obnevio.lightnote.request.DeleteMemoRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface MemoService : CachedService {
    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/getSig")
    fun getSig(): Call<ResponseJson<GetSigReplyData>>

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/createMemo")
    fun createMemo(@Body memoBody: CreateMemoRequest?): Call<ResponseJson<Memo>>

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/replenishMemo")
    fun replenishMemo(@Body memoBody: CreateMemoRequest?): Call<ResponseJson<Memo>>

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/updateMemo")
    fun updateMemo(@Body memoBody: CreateMemoRequest?): Call<ResponseJson<Memo>>

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/getUserInfo")
    fun getUserInfo(): Call<ResponseJson<UserInfoBean>>

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/membership")
    fun getMembership(): Call<ResponseJson<LightUserInfo>>

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/deleteMemo")
    fun deleteMemo(@Body request: DeleteMemoRequest): Call<ResponseJson<Any>>

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/deleteResource")
    fun deleteResource(@Body param: DeleteResRequestParam?): Call<ResponseJson<Any>>


    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/syncMemoList")
    fun syncMemoList(@Body request: SyncMemoListRequest): Call<ResponseJson<List<Memo>>>
}
