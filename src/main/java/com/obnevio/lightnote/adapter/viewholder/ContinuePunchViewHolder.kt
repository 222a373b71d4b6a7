/*
 * Shows a streak card with two tip texts taken from the item. When the item has at least one
 * animation status, the first one is bound to the Lottie view, and the card plays it once it
 * becomes visible.
 */
package com.obnevio.lightnote.adapter.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.JourneyAnimationStatus
import com.obnevio.lightnote.bean.JourneyBean

class ContinuePunchViewHolder(view: View) : BaseMemoJourneyViewHolder(view) {
    private var hasAnimation = false

    override fun bind(item: JourneyBean) {
        val rootView = itemView
        // Reset on every bind because holders are reused; otherwise an item with no animation
        // status could replay the animation left on the view by an earlier item.
        hasAnimation = false
        rootView.findViewById<AppCompatTextView>(R.id.tv_des).text = item.continueRecordTip
        rootView.findViewById<AppCompatTextView>(R.id.tv_motivational_words).text = item.motivationalWordTip
        item.animationStatus?.firstOrNull()?.let { animationStatus: JourneyAnimationStatus ->
            bindAnimation(rootView.findViewById<LottieAnimationView>(R.id.iv_lottie_emoji), animationStatus)
            hasAnimation = true
        }
    }

    override fun onVisible() {
        if (!hasAnimation) return
        playAnimation(itemView.findViewById<LottieAnimationView>(R.id.iv_lottie_emoji))
    }
}
