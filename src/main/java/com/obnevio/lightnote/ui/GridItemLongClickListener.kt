/*
 * Fills a payment click tracking event with the given action and the activity's offer code as
 * label, using a single space when there is no offer code.
 */
package com.obnevio.lightnote.ui

import com.obnevio.lightnote.util.LightNoteTrackParam

internal class GridItemLongClickListener(
    private val activity: LightPaymentActivity,
    private val actionVal: String
) : ((LightNoteTrackParam.Builder) -> Unit) {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.category = "payment"
        builder.action = actionVal
        builder.label = LightPaymentActivity.getOfferCode(activity) ?: " "
        builder.type = "click"
    }
}
