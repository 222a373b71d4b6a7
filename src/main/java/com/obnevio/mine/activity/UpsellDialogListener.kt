/*
 * Reports paywall dialog actions as analytics events that share one category and label and differ
 * only in the action name. Only an upgrade also closes the dialog. Protocol and coin actions do
 * nothing.
 */
package com.obnevio.mine.activity

import android.view.View
import androidx.fragment.app.DialogFragment
import com.evernote.client.tracker.AnalyticsTracker
import com.obnevio.paywall.dialog.PayWallDialogFragment

class UpsellDialogListener : PayWallDialogFragment.PayWallActionListener {
    override fun onUpgrade(fragment: DialogFragment) {
        AnalyticsTracker.trackEvent("discover", "accepted_upsell", "peanuts_EverHub_homepage_background", null)
        // Dismissing with state loss allowed lets the dialog close even after the host has saved
        // its state.
        fragment.dismissAllowingStateLoss()
    }

    override fun onDetailClick() {
        AnalyticsTracker.trackEvent("discover", "show_privilege", "peanuts_EverHub_homepage_background", null)
    }

    override fun onClose() {
        AnalyticsTracker.trackEvent("discover", "dismissed_upsell", "peanuts_EverHub_homepage_background", null)
    }

    override fun onProtocolClick(action: View?) {
    }

    override fun onUseEvercoin() {
    }
}
