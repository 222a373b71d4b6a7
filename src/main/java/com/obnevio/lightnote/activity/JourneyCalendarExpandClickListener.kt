/*
 * On a click, expands the calendarView of the given MemoJourneyActivity by calling
 * setExpanded(true); it never collapses it.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.obnevio.calendarview.CalendarView
import com.obnevio.lightnote.R

internal class JourneyCalendarExpandClickListener(private val activity: MemoJourneyActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<CalendarView>(R.id.calendarView).setExpanded(true)
    }
}
