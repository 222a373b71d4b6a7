package com.evernote.ui

import android.view.View
import com.evernote.client.tracker.Tracker2

/**
 * Click handler that only records the upgrade click event. It starts no screen.
 */
internal class UpgradeTrackClickListener(private val activity: SuperVipPaymentActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        Tracker2.trackEvent(
            "payment",
            "click_upgrade_master",
            "android",
            null
        )
    }
}
