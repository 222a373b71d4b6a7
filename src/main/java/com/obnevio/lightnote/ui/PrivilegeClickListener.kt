/*
 * Opens the privilege screen with the current offer code as an extra, then logs a privilege click.
 */
package com.obnevio.lightnote.ui

import android.content.Intent
import android.view.View
import com.obnevio.lightnote.activity.PrivilegeActivity
import com.obnevio.lightnote.util.LightNoteTracker

class PrivilegeClickListener(private val activity: LightPaymentActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // A missing offer code is sent to the screen as an empty string.
        val offerCode = LightPaymentActivity.getOfferCode(activity) ?: ""
        val intent = Intent(activity, PrivilegeActivity::class.java)
        intent.putExtra("OfferCode", offerCode)
        activity.startActivity(intent)
        LightNoteTracker.track {
            category = "payment"
            action = "click_privilege"
            // In the event, a missing code is logged as a single space instead.
            label = LightPaymentActivity.getOfferCode(activity) ?: " "
            type = "click"
        }
    }
}
