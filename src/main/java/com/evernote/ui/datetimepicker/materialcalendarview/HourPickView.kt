/*
 * A horizontal time picker made of three wheel views (AM/PM, hour, minute) inflated from a merge
 * layout, each styled alike with two colors. Any selection change on any wheel calls
 * notifySelection, which turns the current indexes into an AM/PM index, an hour and a minute for
 * the one registered listener. setHourStyle switches between a 12-hour layout (hours 01–12 plus a
 * visible AM/PM wheel) and a 24-hour layout (hours 00–23, AM/PM wheel hidden), rebuilding the hour
 * data each time.
 */
package com.evernote.ui.datetimepicker.materialcalendarview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.obnevio.lightnote.R
import kotlinx.android.synthetic.main.merge_time_pick_layout.view.*

/**
 * 定义时间 HourPickView
 */
class HourPickView(mContext: Context, attrs: AttributeSet?) :
        LinearLayout(mContext, attrs) {

    interface OnTimeSelectListener {
        fun onTimeSelected(
            amOrPm: Int,
            hour: Int,
            minute: Int
        )
    }

    private val context: Context = mContext
    private var onSelectListener: OnTimeSelectListener? = null

    // 0: 12-hour clock with an AM/PM column, 1: 24-hour clock
    private var hourStyle = 0

    private val amPmList: List<String> by lazy {
        listOf(
            context.getString(R.string.am_),
            context.getString(R.string.pm_)
        )
    }
    private var hourList: MutableList<String> = ArrayList()

    init {
        gravity = Gravity.CENTER
        orientation = LinearLayout.HORIZONTAL

        // The synthetic pv_* references below resolve only after this inflate has run, so it must
        // stay first.
        LayoutInflater.from(mContext).inflate(
                R.layout.merge_time_pick_layout, this
        )

        with(pv_am_pm) {
            setCheckColor(this@HourPickView.resources.getColor(R.color.yxcommon_day_ff333333_5))
            setTextColor(this@HourPickView.resources.getColor(R.color.yxcommon_day_cccccc))
        }
        with(pv_minute) {
            setCheckColor(this@HourPickView.resources.getColor(R.color.yxcommon_day_ff333333_5))
            setTextColor(this@HourPickView.resources.getColor(R.color.yxcommon_day_cccccc))
        }
        with(pv_hour) {
            setCheckColor(this@HourPickView.resources.getColor(R.color.yxcommon_day_ff333333_5))
            setTextColor(this@HourPickView.resources.getColor(R.color.yxcommon_day_cccccc))
        }

        pv_am_pm.setOnSelectListener {
            notifySelection()
        }

        pv_hour.setOnSelectListener {
            notifySelection()
        }

        pv_minute.setOnSelectListener {
            notifySelection()
        }

        pv_am_pm.run {
            isLoop = false
        }

        // Starts in 12-hour style: shows the AM/PM wheel and fills hours 01–12 before the data
        // lists are set.
        setHourStyle(0)

        pv_am_pm.setDataList(amPmList)

        pv_hour.setDataList(buildHourList())

        // Minutes run "00" to "59", so a minute wheel index equals its minute value.
        pv_minute.setDataList(mutableListOf<String>().apply{
            for (i in 0 until 60) {
                val minute = String.format("%02d", i)
                add(minute)
            }
        })

    }

    fun setOnSelectListener(listener: OnTimeSelectListener?) {
        onSelectListener = listener
    }

    // In 12-hour style the hour index is shifted by one (index 0 → 1, index 11 → 12); in 24-hour
    // style the index is the hour itself. The AM/PM index follows amPmList order, and the hour is
    // not converted between clocks.
    private fun notifySelection() {
        val hour = if (hourStyle == 0) {
            pv_hour.selectedIndex + 1
        } else {
            pv_hour.selectedIndex
        }
        val minute: Int = pv_minute.selectedIndex
        onSelectListener?.onTimeSelected(pv_am_pm.selectedIndex, hour, minute)
    }

    // Clears and refills the one shared hourList, so each call replaces what earlier callers were
    // given.
    private fun buildHourList(): List<String> {
        hourList.clear()
        if (hourStyle == 1) {
            for (i in 0 until 24) {
                val hour = java.lang.String.format("%02d", i)
                hourList.add(hour)
            }
        } else {
            for (i in 1..12) {
                val hour = java.lang.String.format("%02d", i)
                hourList.add(hour)
            }
        }
        return hourList
    }

    // Any value other than 1 gives the 12-hour layout.
    fun setHourStyle(hourStyle: Int) {
        this.hourStyle = hourStyle
        pv_am_pm.visibility = if (hourStyle == 1) View.GONE else View.VISIBLE
        pv_hour.setDataList(buildHourList())
    }
}
