package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.calendarview.CalendarDay
import com.obnevio.calendarview.CalendarUtils
import com.obnevio.lightnote.bean.ResponseJson
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import app.util.AppUtils

class JourneyListLoader(private val model: MemoJourneyViewModel, private val selectYear: Int, private val selectMonth: Int, private val selectDay: Int) {

    suspend fun load(coroutineScope: CoroutineScope) {
        model.checkHistoryPics()
        model.checkFirstCreateTime()
        // Both requests start before either is awaited, so they run concurrently; awaiting first
        // would run them one after the other.
        val journeyFetcher = coroutineScope.async(Dispatchers.IO) {
            JourneyListFetcher(this@JourneyListLoader)
        }
        val statisticsFetcher = coroutineScope.async(Dispatchers.IO) {
            val byWeek = 2
            val temporalAdjusterList = CalendarUtils.getMonthViewDays(selectYear, selectMonth, 1, CalendarUtils.getMonthViewOffset(selectYear, selectMonth, 1, byWeek))
            // first() and last() throw if the month-view day list is empty; the query spans its
            // first to last day.
            val monthBeans = model.repository.getMemoStatistics(temporalAdjusterList.first().toString(), temporalAdjusterList.last().toString())
            monthBeans
        }
        val deferredJourneys: ResponseJson<*> = journeyFetcher.await()
        val deferredMonthStatistic: ResponseJson<*> = statisticsFetcher.await()
        val calendarDay = CalendarDay().apply {
            year = selectYear
            month = selectMonth
            // Current month uses today's day; the start month never goes earlier than startDay,
            // e.g. selectDay 3 with startDay 10 gives 10.
            day = when {
                model.isSameMonth(selectYear, selectMonth) -> model.calendar.get(Calendar.DAY_OF_MONTH)
                model.startYear == year && model.startMonth == month -> if (selectDay <= model.startDay) model.startDay else selectDay
                else -> selectDay
            }
        }

        if (deferredJourneys.isSuccess() && deferredMonthStatistic.isSuccess()) {
            (model.journeyLiveData as MutableLiveData<Any?>).postValue(deferredJourneys.data)
            (model.statisticsLiveData as MutableLiveData<Any?>).postValue(deferredMonthStatistic.data)
            // The CalendarDay is posted on success (20000) and on failure (0), so observers always
            // get a day.
            model.firstCreateResponseLiveData.postValue(ResponseJson<CalendarDay>(20000).apply { data = calendarDay })
        } else {
            model.firstCreateResponseLiveData.postValue(ResponseJson<CalendarDay>(0).apply { data = calendarDay })
            // The error tip is posted only if both responses still carry data.
            if (deferredJourneys.data != null && deferredMonthStatistic.data != null) {
                model.errorLiveData.postValue(model.errorTip)
            }
            AppUtils.logInfo("轻记心历数据失败,selectMonth = $selectMonth , selectYear = $selectYear")
        }
    }

}
