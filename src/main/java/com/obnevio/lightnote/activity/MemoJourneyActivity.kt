/*
 * Shows a month/week calendar above a journey list fragment and keeps the calendar, its title and
 * the view model in step. onCreate wires the calendar's listeners back into this activity, limits
 * the range to the current month up to today, and registers observers on the view model's
 * LiveData. Month changes call viewModel.load, while clicked dates go to viewModel.selectDate.
 * selectedLiveData scrolls the calendar to the chosen journey item, and the userSelected flag
 * suppresses that scroll when the change came from a click. Statistics redraw the day markers, and
 * today's add-memo bitmap is toggled on or off by a flag.
 */
package com.obnevio.lightnote.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragment
import com.evernote.util.DateTimeUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.calendarview.CalendarDay
import com.obnevio.calendarview.CalendarUtils
import com.obnevio.calendarview.CalendarView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.FeedCardType
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.fragment.MemoJourneyListFragment
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.viewmodel.MemoJourneyViewModel
import com.obnevio.lightnote.widget.calendar.CalendarUtils.hasBitmapBg
import com.obnevio.lightnote.widget.calendar.CalendarUtils.setBitmapBgFlag
import com.obnevio.lightnote.widget.dismissProgressBar
import com.obnevio.lightnote.widget.showProgressBar
import kotlinx.android.synthetic.main.activity_light_note_time_flow.*
import app.util.AppUtils
import java.util.Calendar
import java.util.Date

/**
 * Registers itself for all six listener interfaces in onCreate, so every calendar callback below
 * is driven by calendarView.
 */
class MemoJourneyActivity : BaseActivity(), CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,
        CalendarView.OnMonthChangeListener,
        CalendarView.OnWeekChangeListener,
        CalendarView.OnViewChangeListener,
        CalendarView.OnCalendarInterceptListener {

    /**
     * Reused scratch Calendar that splits a journey timestamp into year, month and day fields
     * inside the selectedLiveData observer.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Read by onViewChange: if true at a non-first view change, the change is tracked as a click
     * instead of a pull. onViewChange then resets it to false.
     */
    internal var pendingScroll = false

    /**
     * Set after a clicked date is sent to viewModel.selectDate, so the next selectedLiveData
     * emission is consumed once without scrolling the calendar back to it.
     */
    private var userSelected = false

    /**
     * The first onViewChange call only refreshes the UI and tracks the view shown. It skips the
     * expand/collapse event and leaves pendingScroll untouched.
     */
    private var firstExpand = true

    /**
     * Indexed with month - 1 for 1-based months, so callers check the month against its size
     * before indexing.
     */
    private val monthNames: Array<String> by lazy {
        resources.getStringArray(R.array.memo_month_name)
    }

    private val viewModel: MemoJourneyViewModel by viewModels()

    //------------------ life cycle ---------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToolbarUtils.setSystemBarColors(this,
                resources.getColor(R.color.light_note_white_foreground))
        calendarView.setSelectSingleMode()
        calendarView.setOnYearChangeListener(this)
        calendarView.setOnCalendarSelectListener(this)
        calendarView.setOnViewChangeListener(this)
        calendarView.setOnWeekChangeListener(this)
        calendarView.setOnMonthChangeListener(this)
        calendarView.setOnCalendarInterceptListener(this)
        // The initial selectable range runs from day 1 of the current month through today.
        // rangeLiveData may later replace it.
        val year = calendarView.curYear
        val month = calendarView.curMonth
        val day = calendarView.curDay
        calendarView.setRange(year, month, 1, year, month, day)
        viewModel.setRange(year, month, calendarView.curDay, year, month)
        iv_back.setOnClickListener(JourneyCloseListener(this))
        iv_bg.setOnClickListener(NoOpClickListener)
        iv_search.setOnClickListener(MemoJourneyClickListener(this))
        iv_left.setOnClickListener(JourneyCalendarClickListener(this))
        iv_right.setOnClickListener(JourneyCalendarExpandClickListener(this))
        iv_expand.setOnClickListener(JourneyCalendarToggleClickListener(this))
        // Each pager re-evaluates the arrow buttons when its page changes, because only the pager
        // currently shown decides whether earlier or later pages exist.
        calendarView.monthViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateArrows(calendarView.monthViewPager)
            }

        })
        calendarView.weekViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateArrows(calendarView.weekViewPager)
            }
        })
        // The title format depends on which pager is visible: the month view shows the year plus
        // the month name, and the week view shows year-month plus the week number.
        updateTitle(calendarView.selectedCalendar, calendarView.monthViewPager.visibility == View.VISIBLE)
        // Puts today's add-memo marker in place before any statistics arrive.
        updateCalendarSchemes()
        // Every statistics emission clears all scheme dates, restores today's markers, and adds a
        // circle for each reported day. Markers for days missing from the new list disappear.
        viewModel.statisticsLiveData.observe(this, Observer { statisticList ->
            statisticList ?: return@Observer
            val today = calendarView.currentCalendar
            calendarView.clearSchemeDate()
            updateCalendarSchemes()
            for (statistic in statisticList) {
                // day is formatted as yyyyMMdd
                val day: CalendarDay? = if (statistic.day.length == 8) {
                    val year1 = statistic.day.subSequence(0, 4).toString().toInt()
                    val month1 = statistic.day.subSequence(4, 6).toString().toInt()
                    val day1 = statistic.day.subSequence(6, 8).toString().toInt()
                    // Today reuses the calendar's own currentCalendar object. Its schemes are
                    // replaced with the add-memo icon and text color before the circle is added.
                    val calendarDay = if (year1 == today.year && month1 == today.month && day1 == today.day) {
                        today.setSchemes(mutableListOf(CalendarDay.Scheme().apply {
                            scheme = "bitmapBg"
                            shcemeColor = R.drawable.ic_add_memo
                        }, CalendarDay.Scheme().apply {
                            scheme = "textColor"
                            shcemeColor = ContextCompat.getColor(this@MemoJourneyActivity,
                                    R.color.memo_calendar_text_color)
                        }))
                        today
                    } else {
                        CalendarDay().apply {
                            this.year = year1
                            this.month = month1
                            this.day = day1
                            setSchemes(arrayListOf())
                        }
                    }
                    // Every parsed day, today included, gets the record circle on top of any
                    // schemes it already has.
                    val circleBgColor = ContextCompat.getColor(Evernote.getEvernoteApplicationContext(),
                            R.color.nemo_calendar_has_record_circle_bg)
                    calendarDay.addScheme(CalendarDay.Scheme().apply {
                        scheme = "calendarCircleBg"
                        shcemeColor = circleBgColor
                    })
                    calendarDay
                } else {
                    null
                }
                day?.let {
                    calendarView.addSchemeDate(day)
                }
            }
        })
        // On success, this scrolls to the returned day and selects it in the view model. If that
        // day is in today's month, today's bitmap flag is cleared and today is re-added so the
        // change is redrawn. The progress bar is dismissed whether or not the call succeeded.
        viewModel.firstCreateResponseLiveData.observe(this, Observer<ResponseJson<CalendarDay>?> { result ->
            result ?: return@Observer
            if (result.isSuccess()) {
                val target = result.data
                target?.let {
                    AppUtils.logInfo("switch to calendar: year = ${target.year} , month = ${target.month} , day = ${target.day}")
                    calendarView.scrollToCalendar(target.year, target.month, target.day, false, true, true)
                    viewModel.selectDate(target)
                    val today = calendarView.currentCalendar
                    if (target.isSameMonth(today)) {
                        calendarView.schemeDates[today.toString()]?.setBitmapBgFlag(false)
                        calendarView.addSchemeDate(today)
                    }
                }
            }
            dismissProgressBar()
        })
        // The pair gives the start and end days of the selectable range, and it replaces the range
        // set in onCreate.
        viewModel.rangeLiveData.observe(this, Observer { range ->
            range ?: return@Observer
            calendarView.setRange(range.first.year, range.first.month, range.first.day,
                    range.second.year, range.second.month, range.second.day)
        })
        // Only a true value shows the progress bar. It is dismissed in the firstCreateResponse
        // observer or by tapping it.
        viewModel.loadingLiveData.observe(this, Observer<Boolean?> { loading ->
            loading ?: return@Observer
            if (loading) {
                showProgressBar(dismissOnTap = true)
            }
        })
        viewModel.selectedLiveData.observe(this, Observer { data ->
            data ?: return@Observer
            if (userSelected) {
                userSelected = false
            } else {
                // Calendar.MONTH is zero-based, so one is added. For example, March reads as 2 and
                // becomes 3, matching the calendar view's months.
                calendar.time = Date(data.journeyDate)
                val targetYear = calendar.get(Calendar.YEAR)
                val targetMonth = calendar.get(Calendar.MONTH) + 1
                val targetDay = calendar.get(Calendar.DAY_OF_MONTH)
                val selectedCalendar = calendarView.selectedCalendar
                AppUtils.logInfo("Selected calendar = $selectedCalendar")
                AppUtils.logInfo("Scroll to calendar: year = $targetYear , month = $targetMonth , day = $targetDay")
                // No scroll is needed when the calendar already shows the target day. A
                // non-positive journeyDate never triggers a scroll.
                if (selectedCalendar.year == targetYear && selectedCalendar.month == targetMonth && selectedCalendar.day == targetDay) {
                    AppUtils.logInfo("Not need scroll calendar.")
                } else {
                    if (data.journeyDate > 0) {
                        calendarView.scrollToCalendar(targetYear, targetMonth, targetDay, false, true, true)
                    }
                }
                // Today's scheme entry carries a bitmap flag. It is switched off when the selected
                // item is today's ADD_LIGHT_NOTE card and switched on for any other item. Today is
                // re-added only when the flag actually changes.
                val today = calendarView.currentCalendar
                val result = calendarView.schemeDates[today.toString()]?.hasBitmapBg
                if (DateTimeUtils.isToday(data.journeyDate) && data.type == FeedCardType.ADD_LIGHT_NOTE) {
                    if (result == true) {
                        calendarView.schemeDates[today.toString()]?.setBitmapBgFlag(false)
                        calendarView.addSchemeDate(today)
                    }
                } else if (result != true) {
                    calendarView.schemeDates[today.toString()]?.setBitmapBgFlag(true)
                    calendarView.addSchemeDate(today)
                }
                AppUtils.logInfo("Scroll icon status = $result")
            }
        })
        viewModel.errorLiveData.observe(this, Observer {
            // A null message, whether from a null event or from take(), shows no toast.
            val message = it?.take() ?: return@Observer
            ToastUtils.showToast(message)
        })
        LightNoteTracker.track {
            setCategory("calendar")
            setAction("page_shown")
            setType("show")
            setPage("calendar")
        }
    }

    //---------------------- calendar listener -------------------

    override fun onYearChange(year: Int) {

    }

    /**
     * A click on today is intercepted only while the week pager is visible. In month view, today
     * is selected like any other day.
     */
    override fun shouldInterceptCalendar(calendar: CalendarDay): Boolean {
        return DateTimeUtils.isToday(calendar.timeInMillis) && calendarView.weekViewPager.visibility == View.VISIBLE
    }

    /**
     * Runs for every selection, programmatic ones included, and updates the title and sends
     * tracking each time. Only clicks with a non-null day reach the view model and set
     * userSelected.
     */
    override fun onCalendarSelect(calendar: CalendarDay?, isClick: Boolean) {
        AppUtils.logInfo("calendar = $calendar")
        updateTitle(calendar, calendarView.monthViewPager.visibility == View.VISIBLE)
        if (isClick && calendar != null) {
            viewModel.selectDate(calendar)
            userSelected = true
        }
        LightNoteTracker.track {
            setCategory("calendar")
            setAction("check_specific_date")
            setLabel(if (calendarView.weekViewPager.visibility == View.VISIBLE) "cal_week" else "cal_month")
            setType("click")
            setPage("calendar")
        }
    }

    /**
     * The title uses the first day of the week that falls in the view model's current year and
     * month. If the week has no such day, target stays null and updateTitle does nothing.
     */
    override fun onWeekChange(weekCalendars: MutableList<CalendarDay>) {
        AppUtils.logInfo("onWeekChange")
        var target: CalendarDay? = null
        weekCalendars.forEach {
            AppUtils.logInfo("onWeekChange calendar = $it")
            if (it.year == viewModel.year && it.month == viewModel.month && target == null) {
                target = it
            }
        }
        updateTitle(target, calendarView.monthViewPager.visibility == View.VISIBLE)
    }

    @SuppressLint("SetTextI18n", "StringFormatMatches")
    override fun onMonthChange(year: Int, month: Int) {
        tv_year_month.text = getString(R.string.memo_journey_year_format, "$year")
        if (month <= monthNames.size) {
            tv_week.text = monthNames[month - 1]
        }
        val startDay = calendarView.selectedCalendar
        AppUtils.logInfo("onMonthChange year = $year ; month = $month")
        AppUtils.logInfo("onMonthChange selectedCalendar = ${calendarView.selectedCalendar}")
        if (calendarView.monthViewPager.visibility == View.VISIBLE) {
            viewModel.load(year, month, startDay.day)
        } else {
            calendarView.currentWeekCalendars.firstOrNull()?.let {
                AppUtils.logInfo("onMonthChange firstDay = $it")
                viewModel.load(year, month, it.day)
            }
        }
    }

    /**
     * The expand icon points up in month view and down in week view. The arrows are re-evaluated
     * against whichever pager is now shown.
     */
    override fun onViewChange(isMonthView: Boolean) {
        iv_expand.setImageResource(if (isMonthView) {
            R.drawable.ic_arrows_up
        } else {
            R.drawable.ic_arrows_down
        })
        updateTitle(calendarView.selectedCalendar, isMonthView)
        updateArrows(if (isMonthView) {
            calendarView.monthViewPager
        } else {
            calendarView.weekViewPager
        })
        LightNoteTracker.track {
            setCategory("calendar")
            setAction("show_calendar")
            setLabel(if (isMonthView) "cal_month" else "cal_week")
            setType("show")
            setPage("calendar")
        }
        if (firstExpand) {
            firstExpand = false
            return
        }
        // The label names the view being left, so expanding into the month view is labelled
        // cal_week.
        if (!pendingScroll) {
            LightNoteTracker.track {
                setCategory("calendar")
                setAction(if (isMonthView) "expand_calendar_pull" else "collapse_calendar_pull")
                setLabel(if (isMonthView) "cal_week" else "cal_month")
                setType("show")
                setPage("calendar")
            }
        } else {
            LightNoteTracker.track {
                setCategory("calendar")
                setAction(if (isMonthView) "expand_calendar_click" else "collapse_calendar_click")
                setLabel(if (isMonthView) "cal_week" else "cal_month")
                setType("click")
                setPage("calendar")
            }
        }
        pendingScroll = false
    }

    override fun onCalendarOutOfRange(calendar: CalendarDay?) {
        AppUtils.logInfo("onCalendarOutOfRange $calendar")
    }

    /**
     * Opens the editor in backfill mode at the chosen day's time, and only when openNewEditor is
     * true.
     */
    override fun openNewNoteForDate(day: CalendarDay, openNewEditor: Boolean) {
        if (openNewEditor) {
            MemoNewNoteActivity.launcher.start(this, false, isReplenish = true, replenishTime = day.timeInMillis)
        }
    }

    //------------------- private ----------------------------

    private fun updateArrows(view: ViewPager) {
        iv_left.isEnabled = view.currentItem > 0
        iv_right.isEnabled = view.currentItem < (view.adapter?.count ?: 0) - 1
    }

    /**
     * Rebuilds today's schemes to exactly the add-memo bitmap and the text colour, then
     * re-registers today so the calendar redraws it. Any earlier circle or flag on today is
     * discarded.
     */
    private fun updateCalendarSchemes() {
        val calendar = calendarView!!.currentCalendar
        calendar.setSchemes(null)
        calendar.addScheme(CalendarDay.Scheme().apply {
            scheme = "bitmapBg"
            shcemeColor = R.drawable.ic_add_memo
        })
        calendar.addScheme(CalendarDay.Scheme().apply {
            scheme = "textColor"
            shcemeColor = ContextCompat.getColor(this@MemoJourneyActivity,
                    R.color.memo_calendar_text_color)
        })
        calendarView!!.addSchemeDate(calendar)
    }

    @SuppressLint("SetTextI18n", "StringFormatMatches")
    private fun updateTitle(target: CalendarDay?, isMonthView: Boolean) {
        target?.let {
            if (it.month > monthNames.size || it.month <= 0) {
                return
            }
            if (isMonthView) {
                tv_year_month.text = getString(R.string.memo_journey_year_format, "${it.year}")
                tv_week.text = monthNames[it.month - 1]
            } else {
                tv_year_month.text = getString(R.string.memo_journey_year_month_format,
                        "${it.year}", monthNames[it.month - 1])
                tv_week.text = getString(R.string.memo_journey_week_format, CalendarUtils.weekCalendarSeq(it, 1))
            }
        }
    }

    /**
     * The list below the calendar is a MemoJourneyListFragment.
     */
    override fun createFragment(): EvernoteFragment {
        return MemoJourneyListFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_light_note_time_flow
    }
}
