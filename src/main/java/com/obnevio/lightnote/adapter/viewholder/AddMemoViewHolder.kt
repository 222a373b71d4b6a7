/*
 * Fills a journey card that offers to add a memo for one day. It shows the day of month of
 * item.journeyDate and picks one of two tip strings depending on whether DateTimeUtils.isToday
 * holds for that date. A click sends a tracking event and then, only for an Activity context,
 * opens MemoNewNoteActivity with a timestamp on the journey's date.
 */
package com.obnevio.lightnote.adapter.viewholder

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.evernote.util.DateTimeUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoNewNoteActivity
import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.util.LightNoteTracker
import java.util.Calendar

class AddMemoViewHolder(view: View) : BaseMemoJourneyViewHolder(view) {
    override fun bind(item: JourneyBean) {
        val rootView = itemView
        // The click listener below captures this calendar, so the year, month and day it reads at
        // click time come from this bind's item.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = item.journeyDate
        }
        rootView.findViewById<AppCompatTextView>(R.id.tv_memo_day).text =
            calendar.get(Calendar.DAY_OF_MONTH).toString()
        rootView.findViewById<AppCompatTextView>(R.id.tv_tip).text = rootView.context.getString(
            if (DateTimeUtils.isToday(item.journeyDate)) {
                R.string.memo_add_today_memo_tip
            } else {
                R.string.memo_add_memo_tip
            }
        )
        rootView.findViewById<FrameLayout>(R.id.card_view).setOnClickListener {
            LightNoteTracker.track(AddItemEventConfigurator)
            // With a context that is not an Activity nothing is launched, though the tracking
            // event above has already been sent.
            if (rootView.context is Activity) {
                // Current time of day on the journey's date
                val selectionTime = Calendar.getInstance().apply {
                    timeInMillis = System.currentTimeMillis()
                    set(Calendar.YEAR, calendar.get(Calendar.YEAR))
                    set(Calendar.MONTH, calendar.get(Calendar.MONTH))
                    set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
                }.timeInMillis
                // The fourth argument is true exactly when the journey date is not today, which is
                // the inverse of the tip choice made during bind.
                MemoNewNoteActivity.launcher.start(
                    rootView.context as Activity,
                    false,
                    null,
                    !DateTimeUtils.isToday(item.journeyDate),
                    selectionTime,
                    null
                )
            }
        }
    }
}
