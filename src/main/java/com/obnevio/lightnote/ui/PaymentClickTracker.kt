/*
 * Fills a payment click tracking event with the given action, the click type, and the activity's
 * offer code as label, using a single space when there is no offer code.
 */
package com.obnevio.lightnote.ui

import com.obnevio.lightnote.util.LightNoteTrackParam

internal class PaymentClickTracker(
    private val activity: LightPaymentActivity,
    private val actionVal: String
) : ((LightNoteTrackParam.Builder) -> Unit) {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.category = "payment"
        builder.action = actionVal
        builder.type = "click"
        builder.label = LightPaymentActivity.getOfferCode(activity) ?: " "
    }
}
