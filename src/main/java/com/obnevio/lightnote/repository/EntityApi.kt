/*
 * Declares the Retrofit endpoint that posts an EntityListRequest body and returns a call wrapping
 * the server's EntityData list in ResponseJson.
 */
package com.obnevio.lightnote.repository

import com.evernote.android.room.entity.EntityData
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.CachedService
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface EntityApi : CachedService {

    @POST("/third/memo/restful/v1/getListForEntity")
    fun getListForEntity(@Body request: EntityListRequest): Call<ResponseJson<List<EntityData>>>
}
