/*
 * Declares the suspending Retrofit endpoints for journey data: the user's first memo time, per-day
 * memo statistics, closing a journey card and the journey list for a day range. Three carry the
 * DISALLOW-TIP-NET-ERROR header and the journey list does not. Bodies are string maps whose keys
 * the callers supply.
 */
package com.obnevio.lightnote.repository

import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.bean.MemoStatisticBean
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.CachedService
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface JourneyApi : CachedService {

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/useStartTime")
    suspend fun getUseStartTime(): ResponseJson<Long>

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/getMemoStatistics")
    suspend fun getMemoStatistics(@Body params: HashMap<String, String>): ResponseJson<List<MemoStatisticBean>>

    @Headers("DISALLOW-TIP-NET-ERROR: TRUE")
    @POST("/third/memo/restful/v1/closeJourney")
    suspend fun closeJourney(@Body params: HashMap<String, String>): ResponseJson<Any>

    @POST("/third/memo/restful/v1/journeyList")
    suspend fun getJourneyList(@Body params: HashMap<String, String>): ResponseJson<List<JourneyBean>>
}
