/*
 * Click handler that only records an upgrade click analytics event for payment; it neither
 * navigates nor closes the screen.
 */
package com.evernote.ui

import android.view.View
import com.evernote.client.tracker.AnalyticsTracker

internal class UpgradeTrackClickListener(private val activity: SuperVipPaymentActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        AnalyticsTracker.trackEvent(
            "payment",
            "click_upgrade_master",
            "android",
            null
        )
    }
}
