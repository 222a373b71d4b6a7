/*
 * On a click, flips the calendarLayout between expanded and collapsed, first setting the
 * activity's pendingScroll flag.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.obnevio.calendarview.CalendarLayout
import com.obnevio.lightnote.R

internal class JourneyCalendarToggleClickListener(private val activity: MemoJourneyActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<CalendarLayout>(R.id.calendarLayout).run {
            val isExpanded = isExpanded
            // The flag is set to true on every click, before the layout changes state.
            activity.pendingScroll = true
            if (isExpanded) {
                activity.findViewById<CalendarLayout>(R.id.calendarLayout).collapse()
            } else {
                activity.findViewById<CalendarLayout>(R.id.calendarLayout).expand()
            }
        }
    }
}
