/*
 * Fills a tracking builder for the payment_history show_unsubscribe event. Its label is the
 * activity's offer code, or a single space when the code is null.
 */
package com.obnevio.lightnote.activity

import app.text.TrackingTextHelper
import com.obnevio.lightnote.util.LightNoteTrackParam

class PaymentHistoryTracker(
    private val activity: OrderHistoryActivity
) : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        TrackingTextHelper.setCategoryAndAction(builder, "\$receiver", "payment_history", "show_unsubscribe")
        builder.setLabel(activity.offerCode ?: " ")
        builder.setType("show")
    }
}
