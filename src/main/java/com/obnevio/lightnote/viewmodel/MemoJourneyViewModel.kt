/*
 * Drives a month-by-month memo journey screen: load asks MemoJourneyRepository for one month's
 * days, prepares the journey list under a mutex and streams it into journeyLiveData, while
 * switchMonth and refresh choose which month to load. The calendar field records the month last
 * requested, and asynchronous results in load and fetchRange are dropped unless isSameMonth still
 * matches it, so a late reply for an older month cannot overwrite the current one. setRange and
 * checkFirstCreateTime set the browsable months, selectDate turns a day into a card position,
 * fetchRange refreshes the month summary after a memo changes, and checkHistoryPics caches image
 * resources.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.AppUtils
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.MemoRes
import com.evernote.util.Global
import com.evernote.util.MimeTypeUtil
import com.obnevio.calendarview.CalendarDay
import com.obnevio.calendarview.CalendarUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.FeedCardType
import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.bean.JourneyResource
import com.obnevio.lightnote.bean.MemoStatisticBean
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.repository.MemoJourneyRepository
import com.obnevio.lightnote.repository.db.MemoDatabase
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.OnceValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date

class MemoJourneyViewModel : ViewModel() {

    /**
     * Month currently requested, counted 1 to 12; refresh and switchMonth start from it.
     */
    var year = 0
        private set
    var month = 0
        private set

    /**
     * End and start of the browsable months, both 1-based; setRange fills them and
     * checkFirstCreateTime overwrites the start.
     */
    internal var endYear = 0
    internal var endMonth = 0
    private var endDay = 0
    internal var startYear = 0
    internal var startMonth = 0
    internal var startDay = 0

    /**
     * Cached result of checkFirstCreateTime; once set, even to 0, later calls return at once.
     */
    @Volatile
    private var firstCreateTime: Long? = null

    internal val repository: MemoJourneyRepository by lazy { MemoJourneyRepository() }

    internal val memoResList = mutableListOf<MemoRes>()

    /**
     * The running load; each new load cancels it, which also stops its journey flow collection.
     */
    private var job: Job? = null

    /**
     * Holds the month of the latest request; load moves it inside its coroutine and isSameMonth
     * compares against it.
     */
    internal val calendar = Calendar.getInstance()

    /** Today, when the page opened: the day of the card that adds a memo. */
    internal val currentDateCalendar: Calendar = Calendar.getInstance()

    /**
     * Only the first load posts the loading state and goes through JourneyListLoader.
     */
    private var firstLoad = true

    /**
     * Serialises the journey list preparation in load with the summary update in fetchRange.
     */
    internal val mutex = Mutex()

    internal val errorTip = OnceValue(R.string.memo_service_error_tip)

    val journeyLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<List<JourneyBean>>() }

    val statisticsLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<List<MemoStatisticBean>>() }

    val firstCreateResponseLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<ResponseJson<CalendarDay>>() }

    val errorLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<OnceValue<Int>>() }

    val positionLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Int>() }

    val selectedLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<JourneyBean>() }

    val firstCreateTimeLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Long>() }

    val rangeLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Pair<CalendarDay, CalendarDay>>() }

    val loadingLiveData by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Boolean>() }

    /**
     * Reloads the current month from its first day, optionally dropping the repository cache
     * first.
     */
    fun refresh(clearCache: Boolean) {
        if (clearCache) {
            repository.clear()
        }
        load(year, month, 1)
    }

    fun load(year: Int, month: Int, day: Int) {
        // Cancelling first keeps at most one load collecting at a time.
        job?.cancel()
        // Read before the flag is cleared, so the coroutine still knows this was the first call.
        val first = firstLoad
        if (firstLoad) {
            loadingLiveData.postValue(firstLoad)
            firstLoad = false
        }
        //记录年月
        this.year = year
        this.month = month
        job = viewModelScope.launch {
            // The calendar moves only when the month differs, so its day is kept otherwise.
            if (!isSameMonth(year, month)) {
                calendar.set(year, month - 1, day)
            }
            // The first load also brings the month's statistics and the day the page opens on.
            if (first) {
                JourneyListLoader(this@MemoJourneyViewModel, year, month, day).load(this)
                return@launch
            }
            val array = repository.getDays(year, month)
            // The month may have changed while getDays was suspended; a reply for another month is
            // discarded.
            if (array.isSuccess() && isSameMonth(year, month)) {
                mutex.withLock {
                    repository.prepareJourneyList(array.data!!, year, month)
                }
                withContext(Dispatchers.Main) {
                    // Collecting suspends here until the flow ends or the next load cancels the
                    // job; each emission is copied with toList before posting and clears the
                    // loading state.
                    repository.getJourneyListFlow(year, month).collect {
                        if (journeyLiveData.value != it) {
                            journeyLiveData.value = it.toList()
                        }
                        loadingLiveData.value = false
                    }
                }
            } else {
                // notify error
                if (!isSameMonth(year, month)) return@launch
                // Reached only for the month still shown, so failures for a month already left
                // show no tip.
                loadingLiveData.postValue(false)
                errorLiveData.postValue(errorTip)
            }
        }
    }

    /**
     * change the month of card
     * @param isNext true is next, else is previous
     */
    fun switchMonth(isNext: Boolean) {
        val step = if (isNext) 1 else -1
        // Starting on day 1 keeps the month addition from spilling over a shorter month; Calendar
        // rolls the year, so month 12 plus one gives month 1 of the next year.
        val targetDate = Calendar.getInstance()
        //now year and month, and generate calendar
        targetDate.set(year, month - 1, 1)
        //step year and month
        if (step != 0) {
            targetDate.add(Calendar.MONTH, step)
        }
        //get target year and month
        var targetYear = targetDate.get(Calendar.YEAR)
        var targetMonth = targetDate.get(Calendar.MONTH) + 1
        //change date if not in range
        if (targetYear > endYear || (targetYear == endYear && targetMonth >= endMonth)) {
            targetYear = endYear
            targetMonth = endMonth
            //clear cache when the end date is reached
            repository.clear()
        }
        //check day to load date
        val day = if (isNext) 1 else CalendarUtils.getMonthDaysCount(targetYear, targetMonth)
        load(targetYear, targetMonth, day)
    }

    fun selectDate(date: CalendarDay) {
        // Milliseconds in a day; integer division turns each timestamp into a whole-day index, so
        // times within one day compare equal.
        val oneDay = 86400000L
        val list = journeyLiveData.value
        var position = -1
        var latest = -1
        var earliest = -1
        //find the card of the selected date
        list?.forEachIndexed { index, data ->
            if (date.timeInMillis / oneDay == data.journeyDate / oneDay &&
                (data.type == FeedCardType.NOTE_RECORD
                    || data.type == FeedCardType.ADD_LIGHT_NOTE)
            ) {
                if (position == -1) {
                    position = index
                }
            } else if (date.timeInMillis / oneDay < data.journeyDate / oneDay) {
                earliest = index
            } else if (latest == -1) {
                latest = index
            }
        }
        //if can't find date, find near one
        if (position == -1) {
            position = if (latest != -1) {
                latest
            } else {
                earliest
            }
        }
        positionLiveData.postValue(position)
    }

    /**
     * Stores the browsable bounds; startDay is not changed here.
     */
    fun setRange(endYear: Int, endMonth: Int, endDay: Int, startYear: Int, startMonth: Int) {
        this.endYear = endYear
        this.endMonth = endMonth
        this.startYear = startYear
        this.startMonth = startMonth
        this.endDay = endDay
    }

    fun fetchRange(memoRelation: MemoRelation) {
        val monthEnd = CalendarUtils.getRangeSpan(year, month, 1, 2)
        val range = CalendarUtils.getDateRange(year, month, 1, monthEnd)
        // The lookups below need exactly two days, the first and last of the range; anything else
        // is logged and skipped.
        if (range.size != 2) {
            AppUtils.logInfo("calendar invalid")
            return
        }
        val dayFirst = range.first()
        val dayLast = range.last()
        viewModelScope.launch {
            //update summary_card
            mutex.withLock {
                //check if need to update
                val sList = repository.getSummaryList(dayFirst.timeInMillis, dayLast.timeInMillis)
                // Nothing to do when no summary exists or the stored one is at least as new as the
                // memo's update time.
                if (sList.size == 0 || sList[0].modifyTime >= memoRelation.memo.updateTime) return@launch
                //update data
                val list = repository.getMonthStatistics(dayFirst.timeInMillis, dayLast.timeInMillis)
                if (list != null) {
                    AppUtils.logInfo(list.toString())
                    repository.setSummaryList(list, dayFirst.timeInMillis, dayLast.timeInMillis)
                    //check year and month if updated
                    if (isSameMonth(dayFirst.year, dayFirst.month)) {
                        withContext(Dispatchers.Main) {
                            statisticsLiveData.value = list
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the start month is earlier than the date's month; the same month gives false.
     */
    fun isBeforeStart(date: CalendarDay): Boolean {
        return startYear < date.year || (startYear == date.year && startMonth < date.month)
    }

    /**
     * Calendar months are 0-based, hence the +1 to match the 1-based argument.
     */
    internal fun isSameMonth(year: Int, month: Int): Boolean {
        return calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) + 1 == month
    }

    suspend fun checkFirstCreateTime() {
        if (firstCreateTime != null) {
            return
        }
        val startTime = System.currentTimeMillis()
        val account = Global.accountManager().account.info()
        val prefs = account.preferences
        val response: ResponseJson<Long> = withContext(Dispatchers.IO) {
            //check if exited
            val time = prefs?.getLong("firstCreateTime", 0)
            // Without preferences time is null and, like any non-zero stored value, is wrapped in
            // a response with code 20000; only a stored 0 triggers a fetch.
            val response = if (time == null || time != 0L) {
                ResponseJson<Long>().apply {
                    code = 20000
                    data = time
                }
            } else {
                //not saved, fetch
                repository.getUserFirstCreateMemoTime().apply {
                    if (isSuccess()) {
                        // A successful fetch is saved, with null data stored as 0.
                        prefs?.edit()?.putLong("firstCreateTime", data ?: 0)?.apply()
                    }
                }
            }
            response
        }
        if (response.isSuccess()) {
            // Null data becomes 0; a value of 0 or less stops without posting a range, and because
            // the field is now set, later calls do not retry.
            firstCreateTime = response.data ?: 0
            firstCreateTime?.let {
                if (it <= 0) {
                    return@checkFirstCreateTime
                }
                //start date is the first create time
                val date = Calendar.getInstance()
                date.time = Date(firstCreateTime ?: 0)
                startYear = date.get(Calendar.YEAR)
                startMonth = date.get(Calendar.MONTH) + 1
                startDay = date.get(Calendar.DAY_OF_MONTH)
                rangeLiveData.postValue(
                    Pair(
                        CalendarDay().apply {
                            year = startYear
                            month = startMonth
                            day = startDay
                        },
                        CalendarDay().apply {
                            year = endYear
                            month = endMonth
                            day = endDay
                        })
                )
            }
        }
        AppUtils.logInfo(
            "获取用户第一次创建轻记耗时" +
                (System.currentTimeMillis() - startTime)
        )
    }

    suspend fun checkHistoryPics() {
        // Loads only while the list is empty, so an empty query result is queried again on the
        // next call.
        if (memoResList.isNotEmpty()) return
        val startTime = System.currentTimeMillis()
        withContext(Dispatchers.IO) {
            val list = MemoDatabase.instance.getMemoDao().findImageResources()
            memoResList.addAll(list)
        }
        AppUtils.logInfo(
            "获取用户历史图库耗时" +
                (System.currentTimeMillis() - startTime)
        )
    }
}
