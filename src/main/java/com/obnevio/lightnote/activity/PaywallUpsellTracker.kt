package com.obnevio.lightnote.activity

import androidx.appcompat.graphics.drawable.a_2
import com.obnevio.lightnote.util.LightNoteTrackParam

/**
 * Recorded each time PaywallVisibilityObserver shows the mask to a non-VIP account.
 */
object PaywallUpsellTracker : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        a_2.r(builder, "\$receiver", "paywall", "saw_upsell", "review", "show")
    }
}
