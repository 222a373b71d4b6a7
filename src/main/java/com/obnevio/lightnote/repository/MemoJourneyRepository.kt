package com.obnevio.lightnote.repository

import base.BaseRepository
import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.bean.MemoStatisticBean
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.safeCallApi
import java.util.concurrent.ConcurrentHashMap

class MemoJourneyRepository : BaseRepository() {

    /**
     * Keyed by "startingDay - endingDay", so "A" and "B" give "A - B". Holds only successful
     * journey lists, kept until clear().
     */
    private val cache = ConcurrentHashMap<String, ResponseJson<List<JourneyBean>>>()

    fun clear() {
        cache.clear()
    }

    suspend fun closeJourneyCard(journeyId: Long): ResponseJson<Any> = safeCallApi {
        // The id is sent as a string, so 42 becomes "42".
        ServiceFactory.getService(JourneyApi::class.java).closeJourney(hashMapOf("journeyId" to "$journeyId"))
    }

    suspend fun getMemoStatistics(
        startingDay: String,
        endingDay: String
    ): ResponseJson<List<MemoStatisticBean>> = safeCallApi {
        ServiceFactory.getService(JourneyApi::class.java).getMemoStatistics(
            hashMapOf(
                "startingDay" to startingDay,
                "endingDay" to endingDay
            )
        )
    }

    suspend fun getUserFirstCreateMemoTime(): ResponseJson<Long> = safeCallApi {
        ServiceFactory.getService(JourneyApi::class.java).getUseStartTime()
    }

    fun getCachedJourneyList(startingDay: String, endingDay: String): ResponseJson<List<JourneyBean>>? {
        // Reads only the cache and never triggers a request; the key must match
        // requestJourneyList's format.
        return cache["$startingDay - $endingDay"]
    }

    suspend fun requestJourneyList(startingDay: String, endingDay: String): ResponseJson<List<JourneyBean>> {
        val cacheKey = "$startingDay - $endingDay"
        val cached = cache[cacheKey]
        // A hit skips the network, so the range's cached list stays until clear() runs.
        if (cached != null) {
            return cached
        }
        val response = safeCallApi {
            ServiceFactory.getService(JourneyApi::class.java).getJourneyList(
                hashMapOf(
                    "startingDay" to startingDay,
                    "endingDay" to endingDay
                )
            )
        }
        // Failed responses are not stored, so the next call for this range retries.
        if (response.isSuccess()) {
            cache[cacheKey] = response
        }
        return response
    }
}
