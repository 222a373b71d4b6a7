/*
 * Loads and caches journey data. getDays turns a 1-based year and month into yyyyMMdd bounds and
 * requests that month's journey list, which is cached per day range only when the request
 * succeeds. prepareJourneyList reshapes a list into display cards, publishes them on a per-month
 * StateFlow that getJourneyListFlow exposes, and seeds an empty statistics slot for the month's
 * range. Statistics, the first memo time and card closing go through safeCallApi on demand, and
 * setSummaryList stores fetched statistics with the time they were stored. The maps are concurrent
 * so coroutines on different threads can read and write them.
 */
package com.obnevio.lightnote.repository

import base.BaseRepository
import com.obnevio.calendarview.CalendarUtils
import com.obnevio.lightnote.bean.FeedCardType
import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.bean.MemoStatisticBean
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.safeCallApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** A day range's statistics as last fetched, and when (0 before the first fetch). */
class JourneySummary(val statistics: List<MemoStatisticBean>, val modifyTime: Long)

class MemoJourneyRepository : BaseRepository() {

    /**
     * Successful journey-list responses keyed "startingDay - endingDay", with spaces around the
     * dash.
     */
    private val cache = ConcurrentHashMap<String, ResponseJson<List<JourneyBean>>>()

    /** Each month's cards ("year-month"), as the journey list shows them. */
    private val monthLists = ConcurrentHashMap<String, MutableStateFlow<List<JourneyBean>>>()

    /** Statistics by day range ("start-end" in milliseconds). */
    private val summaries = ConcurrentHashMap<String, JourneySummary>()

    /**
     * Empties only the journey-list response cache; month flows and summaries are kept.
     */
    fun clear() {
        cache.clear()
    }

    /**
     * Formats in the default time zone as yyyyMMdd, the day string the endpoints take.
     */
    private fun day(millis: Long) = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(millis))

    /**
     * clear() zeroes every field, so the result is local midnight; month - 1 converts to
     * Calendar's zero-based month.
     */
    private fun dayStart(year: Int, month: Int, day: Int) = Calendar.getInstance().apply {
        clear()
        set(year, month - 1, day)
    }.timeInMillis

    /** The month's cards, from the first to the last day of the month. */
    suspend fun getDays(year: Int, month: Int): ResponseJson<List<JourneyBean>> = requestJourneyList(
        day(dayStart(year, month, 1)), day(dayStart(year, month, CalendarUtils.getMonthDaysCount(year, month))))

    /**
     * Shows the month's cards: an empty month gets the empty card, the current month the card that
     * adds a memo today on top. The month's statistics are then fetched on the next memo change.
     */
    fun prepareJourneyList(list: List<JourneyBean>, year: Int, month: Int) {
        // Placeholder cards from an earlier pass are dropped first, so calling this again on a
        // published list does not stack extra empty or add cards.
        val cards = list.filter { it.type != FeedCardType.JOURNEY_EMPTY && it.type != FeedCardType.ADD_LIGHT_NOTE }.toMutableList()
        if (cards.isEmpty()) {
            cards.add(JourneyBean().apply { type = FeedCardType.JOURNEY_EMPTY })
        }
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so +1 matches the 1-based month argument.
        if (now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month) {
            // Index 0 puts the add card above every other card, including the empty card.
            cards.add(0, JourneyBean().apply {
                type = FeedCardType.ADD_LIGHT_NOTE
                journeyDate = now.timeInMillis
            })
        }
        // Creates the month's flow if missing; setting value emits the cards to collectors of
        // getJourneyListFlow.
        monthFlow(year, month).value = cards
        val range = CalendarUtils.getDateRange(year, month, 1, CalendarUtils.getRangeSpan(year, month, 1, 2))
        // putIfAbsent keeps statistics already stored for the range; a new range gets an empty
        // summary with modifyTime 0, which getSummaryList then returns instead of an empty list.
        summaries.putIfAbsent("${range.first().timeInMillis}-${range.last().timeInMillis}", JourneySummary(emptyList(), 0L))
    }

    /**
     * Key is "year-month", e.g. year 2 and month 3 give "2-3"; the same key always returns the
     * same flow.
     */
    private fun monthFlow(year: Int, month: Int) = monthLists.getOrPut("$year-$month") { MutableStateFlow(emptyList()) }

    fun getJourneyListFlow(year: Int, month: Int): Flow<List<JourneyBean>> = monthFlow(year, month)

    /**
     * Returns at most one summary: empty when the range was never seeded or set.
     */
    fun getSummaryList(start: Long, end: Long): List<JourneySummary> = listOfNotNull(summaries["$start-$end"])

    fun setSummaryList(list: List<MemoStatisticBean>, start: Long, end: Long) {
        summaries["$start-$end"] = JourneySummary(list, System.currentTimeMillis())
    }

    /** Each day's memo counts from start to end (inclusive), or null when the request fails. */
    suspend fun getMonthStatistics(start: Long, end: Long): List<MemoStatisticBean>? =
        getMemoStatistics(day(start), day(end)).takeIf { it.isSuccess() }?.data

    suspend fun closeJourneyCard(journeyId: Long): ResponseJson<Any> = safeCallApi {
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

    /**
     * Uses the same key shape as requestJourneyList; null until a request for that range has
     * succeeded.
     */
    fun getCachedJourneyList(startingDay: String, endingDay: String): ResponseJson<List<JourneyBean>>? {
        return cache["$startingDay - $endingDay"]
    }

    suspend fun requestJourneyList(startingDay: String, endingDay: String): ResponseJson<List<JourneyBean>> {
        val cacheKey = "$startingDay - $endingDay"
        val cached = cache[cacheKey]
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
        // Failures are not cached, so the next request for the range goes to the network again.
        if (response.isSuccess()) {
            cache[cacheKey] = response
        }
        return response
    }
}
