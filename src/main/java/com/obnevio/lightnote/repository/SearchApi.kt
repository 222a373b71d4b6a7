/*
 * Declares memo search endpoints: reading and deleting search history, both fixed to the memo
 * scope in the path's query string, and a paged keyword search whose scope, filter, order and
 * paging are sent as query parameters despite being a POST. Results come in ResponseSearchJson
 * rather than ResponseJson.
 */
package com.obnevio.lightnote.repository

import com.evernote.android.room.entity.Memo
import com.obnevio.lightnote.bean.ResponseSearchJson
import com.obnevio.lightnote.http.CachedService
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SearchApi : CachedService {

    @GET("/third/verse/history?scope=memo")
    fun getSearchHistory(): Call<ResponseSearchJson<ArrayList<String>>>

    @DELETE("/third/verse/history/del?scope=memo")
    fun deleteSearchHistory(@Query("content") content: String): Call<ResponseSearchJson<Boolean>>

    @POST("/third/verse/v1/search")
    fun searchMemos(
        @Query("scope") scope: String,
        @Query("keyword") keyword: String,
        @Query("filter") filter: String,
        @Query("order") order: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<ResponseSearchJson<List<Memo>>>
}
