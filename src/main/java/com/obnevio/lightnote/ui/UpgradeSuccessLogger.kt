/*
 * Fills a tracking builder for a successful upgrade, labelled with the activity's offer code or a
 * single space when none is set.
 */
package com.obnevio.lightnote.ui

import com.obnevio.lightnote.util.LightNoteTrackParam

class UpgradeSuccessLogger(
    private val activity: LightPaymentActivity
) : Function1<LightNoteTrackParam.Builder, Unit> {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        with(builder) {
            "payment" id "upgrade_success"
            label = LightPaymentActivity.getOfferCode(activity) ?: " "
            action = "show"
        }
    }

}
