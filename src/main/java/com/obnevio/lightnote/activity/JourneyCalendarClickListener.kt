/*
 * Click handler that finds the calendar view in the given journey activity and calls
 * scrollToCurrent(true) on it for every click.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.obnevio.calendarview.CalendarView
import com.obnevio.lightnote.R

class JourneyCalendarClickListener(private val activity: MemoJourneyActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<CalendarView>(R.id.calendarView).scrollToCurrent(true)
    }
}
