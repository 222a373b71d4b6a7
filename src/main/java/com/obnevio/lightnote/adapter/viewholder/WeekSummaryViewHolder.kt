/*
 * Fills a weekly summary card with the week's date range and its counts of notes, tags and
 * characters. If the item has an animation entry, the first one is bound. onVisible then plays it,
 * and the hasAnimation flag set in bind is what links the two calls.
 */
package com.obnevio.lightnote.adapter.viewholder

import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.util.CountFormatter

class WeekSummaryViewHolder(view: View) : BaseMemoJourneyViewHolder(view) {
    private var hasAnimation = false

    override fun bind(item: JourneyBean) {
        // Reset first, so a recycled holder whose new item has no animation does not replay the
        // previous item's animation in onVisible.
        hasAnimation = false
        with(itemView) {
            val timeView = findViewById<TextView>(R.id.tv_week_range)
            timeView.text= item.journeyDetail?.weeklyTimeRange

            val recordNumView = findViewById<TextView>(R.id.tv_record_num)
            val recordNum = item.journeyDetail?.weekNoteCount ?: 0L
            recordNumView.text = CountFormatter.formatCount(recordNum)

            val tagNumView = findViewById<TextView>(R.id.tv_tag_num)
            val tagNum = item.journeyDetail?.weekTagCount ?: 0L
            tagNumView.text = CountFormatter.formatCount(tagNum)

            val charNumView = findViewById<TextView>(R.id.tv_char_num)
            val charNum = item.journeyDetail?.weekCharCount ?: 0L
            // Characters use formatLargeCount, while notes and tags use formatCount. A missing
            // detail shows each count as a formatted 0.
            charNumView.text = CountFormatter.formatLargeCount(charNum)

            item.animationStatus?.firstOrNull()?.let { gifInfo ->
                val lottieView =
                    findViewById<LottieAnimationView>(R.id.weekly_summary_animation)
                bindAnimation(lottieView, gifInfo)
                hasAnimation = true
            }
        }
    }

    override fun onVisible() {
        if (!hasAnimation) return
        with(itemView) {
            val lottieView = findViewById<LottieAnimationView>(R.id.weekly_summary_animation)
            playAnimation(lottieView)
        }
    }
}
