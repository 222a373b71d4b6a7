/*
 * Passes paywall, saw_upsell, review and show, along with the builder, to
 * EditionHelper.setTrackingFields.
 */
package com.obnevio.lightnote.activity

import com.evernote.util.EditionHelper
import com.obnevio.lightnote.util.LightNoteTrackParam

object PaywallUpsellTracker : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        EditionHelper.setTrackingFields(builder, "\$receiver", "paywall", "saw_upsell", "review", "show")
    }
}
