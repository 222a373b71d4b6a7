/*
 * Loads one month of journey cards plus memo statistics and posts them to the view model. invoke
 * fetches the month's cards, then under viewModel.mutex rewrites the list in place: it adds
 * placeholder cards for the start or end month, attaches filtered photos to album cards and closes
 * sparse albums. load runs invoke and the statistics request in parallel, waits for both, and
 * posts the data with a CalendarDay result coded for success or failure.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.calendarview.CalendarDay
import com.obnevio.calendarview.CalendarUtils
import com.obnevio.lightnote.bean.FeedCardType
import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.bean.ResponseJson
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.Dispatchers
import app.util.AppUtils

/**
 * 请求并处理记忆本列表的任务
 */
class JourneyListLoader(
  private val viewModel: MemoJourneyViewModel,
  private val selectYear: Int,
  private val selectMonth: Int,
  private val selectDay: Int
) {

  suspend operator fun invoke(): ResponseJson<List<JourneyBean>> {
    // The range runs from day 1 through daysInMonth, e.g. day 30 for a 30-day month.
    val firstDate = CalendarDay()
    firstDate.year = selectYear
    firstDate.month = selectMonth
    firstDate.day = 1
    val endDate = CalendarDay()
    endDate.year = selectYear
    endDate.month = selectMonth
    endDate.day = CalendarUtils.daysInMonth(endDate.year, endDate.month)
    val body =
      viewModel.repository.requestJourneyList(firstDate.toString(), endDate.toString())
    // A failed response is returned untouched, without any placeholders.
    if (!body.isSuccess()) return body
    // The cost leaves out the list request but includes the mutex wait and the album closes.
    val startTime = System.currentTimeMillis()
    if (body.data == null) {
      body.data = ArrayList()
    }
    // arrayList is body.data itself, so every edit shows in the returned body.
    val arrayList = body.data as ArrayList<JourneyBean>
    val mutex = viewModel.mutex
    mutex.withLock {
      //移除当月已存在的[无更多提示] 或 [记忆列表为空]
      arrayList.removeAll(NoMoreOrEmptyFilter)
      // Stripping old placeholders first stops repeated loads from stacking them.
      if (arrayList.isEmpty()) {
        val bean = JourneyBean()
        bean.type = FeedCardType.JOURNEY_EMPTY
        arrayList.add(bean)
      }
      //@formatter:off
      if (selectYear == viewModel.endYear &&
          selectMonth == viewModel.endMonth) {
        // Only today's add card is removed before a fresh one goes to index 0, so an empty end
        // month becomes the add card, then the empty card.
        arrayList.removeAll(AddLightNoteFilter)
        val addLightNode = JourneyBean()
        addLightNode.type = FeedCardType.ADD_LIGHT_NOTE
        addLightNode.journeyDate = viewModel.currentDateCalendar.timeInMillis //添加当前日期时间戳
        arrayList.add(0, addLightNode)
      }
      //@formatter:on
      val tmpArrayList = ArrayList<JourneyBean>()
      body.data?.forEach {
        AppUtils.logInfo("轻记收藏数表标题 noteCountStr = ${it.continueRecordTip}")
        AppUtils.logInfo("轻记收藏数表标题 noteCountStr = ${it.journeyDetail?.noteCountStr}")
        it.journeyDetail?.memoSummaries?.forEach {
          AppUtils.logInfo("轻记${it.guid}，summary = ${it.specialSummary}")
        }
        // Photos are kept when createTime < journeyDate + 86,399,999: with journeyDate 0, a photo
        // at 86,399,998 stays and one at 86,399,999 is dropped.
        if (it.type == FeedCardType.MEM_ALBUM) { // 相册幻灯片
          //根据时间进行过滤，只保留卡片当天结束前的图片
          val list = viewModel.memoResList
              .filter { item ->
                item.createTime < it.journeyDate + 24 * 60 * 60 * 1000 - 1
              }
              .toMutableList()
          it.photoAlbum = list
          // These cards are collected, not removed here, because removing during this forEach
          // would throw ConcurrentModificationException.
          if (list.size < 5) {
            //图片少于5张的相册卡片需要关闭
            tmpArrayList.add(it)
          }
        }
      }
      //从列表中移除并关闭这些卡片
      tmpArrayList.forEach {
        (body.data as ArrayList<JourneyBean>).remove(it)
        // This close runs while the mutex is held and its result is ignored; nothing is posted or
        // logged for it.
        viewModel.repository.closeJourneyCard(it.journeyId)
      }
      //@formatter:off
      if (selectYear == viewModel.startYear &&
          selectMonth == viewModel.startMonth) {
        // 当前月是最早月则添加 [无更多提示 FeedCardType.JOURNEY_NO_MORE]
        arrayList.add(JourneyBean().also { it.type = FeedCardType.JOURNEY_NO_MORE })
      }
      //@formatter:on
      val cost = System.currentTimeMillis() - startTime
      AppUtils.logInfo("轻记列表预处理 cost = $cost")
    }
    return body
  }

    suspend fun load(coroutineScope: CoroutineScope) {
        viewModel.checkHistoryPics()
        viewModel.checkFirstCreateTime()
        // Both requests run in parallel on Dispatchers.IO in the caller's scope.
        val journeyFetcher = coroutineScope.async(Dispatchers.IO) {
            this@JourneyListLoader()
        }
        val statisticsFetcher = coroutineScope.async(Dispatchers.IO) {
            val byWeek = 2
            // This range spans the first and last entries of the month-view day list, unlike the
            // month bounds that invoke uses.
            val temporalAdjusterList = CalendarUtils.getMonthViewDays(selectYear, selectMonth, 1, CalendarUtils.getMonthViewOffset(selectYear, selectMonth, 1, byWeek))
            val monthBeans = viewModel.repository.getMemoStatistics(temporalAdjusterList.first().toString(), temporalAdjusterList.last().toString())
            monthBeans
        }
        val deferredJourneys: ResponseJson<*> = journeyFetcher.await()
        val deferredMonthStatistic: ResponseJson<*> = statisticsFetcher.await()
        val calendarDay = CalendarDay().apply {
            year = selectYear
            month = selectMonth
            day = when {
                // The start month clamps up to startDay: startDay 10 with selectDay 3 gives 10,
                // and selectDay 15 gives 15.
                viewModel.isSameMonth(selectYear, selectMonth) -> viewModel.calendar.get(Calendar.DAY_OF_MONTH)
                viewModel.startYear == year && viewModel.startMonth == month -> if (selectDay <= viewModel.startDay) viewModel.startDay else selectDay
                else -> selectDay
            }
        }

        // Code 20000 marks success and 0 marks failure; the same CalendarDay is posted either way.
        if (deferredJourneys.isSuccess() && deferredMonthStatistic.isSuccess()) {
            (viewModel.journeyLiveData as MutableLiveData<Any?>).postValue(deferredJourneys.data)
            (viewModel.statisticsLiveData as MutableLiveData<Any?>).postValue(deferredMonthStatistic.data)
            viewModel.firstCreateResponseLiveData.postValue(ResponseJson<CalendarDay>(20000).apply { data = calendarDay })
        } else {
            viewModel.firstCreateResponseLiveData.postValue(ResponseJson<CalendarDay>(0).apply { data = calendarDay })
            // After a failure, the error tip is posted only when both responses still carry data.
            if (deferredJourneys.data != null && deferredMonthStatistic.data != null) {
                viewModel.errorLiveData.postValue(viewModel.errorTip)
            }
            AppUtils.logInfo("轻记心历数据失败,selectMonth = $selectMonth , selectYear = $selectYear")
        }
    }
}
