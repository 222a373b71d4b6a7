/*
 * On every observed change, whatever the value, re-checks the account tier on the review screen.
 * Premium or higher hides the paywall mask; any other tier shows it.
 */
package com.obnevio.lightnote.activity

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker

class PaywallVisibilityObserver<T>(
    private val activity: MemoReviewActivity
) : Observer<T> {
    override fun onChanged(t: T) {
        val paywall: FrameLayout
        if (activity.account.info().isPremiumOrHigher) {
            paywall = activity.findViewById(R.id.paywall_mask)
            paywall.visibility = View.GONE
        } else {
            // The upsell event fires on every change while the account is below premium, not just
            // the first time.
            LightNoteTracker.track(PaywallUpsellTracker)
            paywall = activity.findViewById(R.id.paywall_mask)
            paywall.visibility = View.VISIBLE
        }
    }
}
