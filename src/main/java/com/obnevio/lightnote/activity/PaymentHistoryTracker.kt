package com.obnevio.lightnote.activity

import android.support.v4.media.b_2
import com.obnevio.lightnote.util.LightNoteTrackParam

class PaymentHistoryTracker(
    private val activity: OrderHistoryActivity
) : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        b_2.n(builder, "\$receiver", "payment_history", "show_unsubscribe")
        // A single space is used when there is no offer code, so the label is never null.
        builder.setLabel(activity.offerCode ?: " ")
        builder.setType("show")
    }
}
