/*
 * Reacts to a SKU tap. It marks only the tapped position as selected and republishes the list so
 * observers redraw. It then sets the button text to try or upgrade, and for a pick that is not a
 * trial it sends a tracking event naming the plan.
 */
package com.obnevio.lightnote.ui

import android.widget.TextView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.SkuListAdapter
import com.obnevio.lightnote.util.LightNoteTracker

class SkuSelectListener(private val activity: LightPaymentActivity) :
    SkuListAdapter.OnSkuClickListener {

    override fun onSkuClick(position: Int, isSub: Boolean, isYear: Boolean, isTry: Boolean) {
        // 更新选择状态
        LightPaymentActivity.getViewModel(activity).getSkuListLive().value?.let {
            if (it.isNotEmpty()) {
                it.forEachIndexed { index, skuDetail ->
                    skuDetail.selected = (index == position)
                }
                // Reassigning the same list instance still notifies observers, because LiveData
                // dispatches on every setValue.
                LightPaymentActivity.getViewModel(activity).getSkuListLive().value = it
            }
        }

        if (isTry) {
            activity.findViewById<TextView>(R.id.upgrade_now).text =
                activity.getString(R.string.title_profile_try_premium_now)
        } else {
            activity.findViewById<TextView>(R.id.upgrade_now).text =
                activity.getString(R.string.title_profile_upgrade_premium_now)

            // The default covers a yearly plan without subscription; for example isYear=false with
            // isSub=true gives select_premium_month_auto_renew.
            var action = "select_premium_year"
            if (isYear && isSub) {
                action = "select_premium_year_auto_renew"
            } else if (!isYear && isSub) {
                action = "select_premium_month_auto_renew"
            } else if (!isYear && !isSub) {
                action = "select_premium_month"
            }

            LightNoteTracker.track(PaymentClickTracker(activity, action))
        }
    }
}
