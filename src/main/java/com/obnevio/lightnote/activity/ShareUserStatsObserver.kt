/*
 * Writes the sharer's usage-day and memo counts onto the share screen and hides both lines when no
 * stats arrive.
 */
package com.obnevio.lightnote.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.UserStats

internal class ShareUserStatsObserver(
    private val activity: MemoShareActivity
) : Observer<UserStats> {
    override fun onChanged(stats: UserStats?) {
        if (stats == null) {
            activity.findViewById<TextView>(R.id.tv_use_days).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_memo_note_count).visibility = View.GONE
        } else {
            activity.findViewById<TextView>(R.id.tv_use_days).text = activity.getString(
                if (stats.daysOfUsage < 2) {
                    R.string.memo_share_use_days
                } else {
                    R.string.memo_share_use_days_more
                }, stats.daysOfUsage
            )
            activity.findViewById<TextView>(R.id.tv_memo_note_count).text = activity.getString(
                if (stats.numOfMemo < 2) {
                    R.string.memo_share_note_count
                } else {
                    R.string.memo_share_note_count_more
                }, stats.numOfMemo
            )
        }
    }
}
