/*
 * Fills a tracking builder with the premium-year free-trial selection event for the payment page.
 */
package com.obnevio.lightnote.ui

import com.obnevio.lightnote.util.LightNoteTrackParam

class PremiumYearPaymentLogger(private val activity: LightPaymentActivity) : ((LightNoteTrackParam.Builder) -> Unit) {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.category = "payment"
        builder.action = "select_premium_year_auto_renew_with_freetrial"
        // The offer code is set as returned, with no fallback when it is null.
        builder.label = LightPaymentActivity.getOfferCode(activity)
        builder.page = "payment"
        builder.type = "click"
    }
}
