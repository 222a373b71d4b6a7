/*
 * On an upgrade tap, logs an upgrade event for the selected plan, then opens the payment dialog
 * with the current offer code and the activity as its listener.
 */
package com.obnevio.lightnote.ui

import android.os.Bundle
import android.view.View
import com.obnevio.lightnote.ui.dialog.LightPaymentDialog
import com.obnevio.lightnote.util.LightNoteTracker

class UpgradeClickListener(private val activity: LightPaymentActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        LightPaymentActivity.getViewModel(activity).getSelectedSkuLive().value.apply {
            // The apply block runs even when no SKU is selected, and a null or non-trial selection
            // falls to the else branch's tracking.
            if (this != null && this.isFreeTrialSku) {
                LightNoteTracker.track {
                    category = "payment"
                    action = "click_upgrade_premium_year_auto_renew_with_freetrial"
                    label = LightPaymentActivity.getOfferCode(activity)
                    page = "payment"
                    type = "click"
                }
            } else {
                LightPaymentActivity.trackUpgradeClick(activity)
            }
        }
        val offerCode = LightPaymentActivity.getOfferCode(activity)
        val timePaymentDialog = LightPaymentDialog()
        timePaymentDialog.listener = activity
        val args = Bundle()
        // A null offer code is passed to the dialog as an empty string.
        args.putString("EXTRA_OFFER_CODE", offerCode ?: "")
        timePaymentDialog.arguments = args
        timePaymentDialog.show(activity.supportFragmentManager, "TimePaymentDialog")
    }
}
