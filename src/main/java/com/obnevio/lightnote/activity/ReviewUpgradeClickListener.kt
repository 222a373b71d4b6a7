/*
 * Handles the upgrade button on the review screen. It logs a paywall click, then checks whether
 * the current account is premium. Premium accounts go to the privilege screen with offer code
 * "review". Other accounts go to the payment screen with the same offer code under a different
 * extra key, plus an empty promo code.
 */
package com.obnevio.lightnote.activity

import android.content.Intent
import android.view.View
import com.evernote.util.EditionHelper
import com.evernote.util.Global
import com.obnevio.lightnote.ui.LightPaymentActivity
import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.LightNoteTracker

internal class ReviewUpgradeClickListener(val activity: MemoReviewActivity):View.OnClickListener{
    override fun onClick(view: View?) {
        LightNoteTracker.track(ReviewPaywallAnalytics)
        val am = Global.accountManager()
        if (am.account.info().isPremium()) {
            val intent = Intent(activity, PrivilegeActivity::class.java)
            intent.putExtra("OfferCode", "review")
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, LightPaymentActivity::class.java)
            intent.putExtra("OFFER_CODE_INTENT_EXTRA", "review")
            intent.putExtra("PROMO_CODE_INTENT_EXTRA", "")
            activity.startActivity(intent)
        }
    }

    /**
     * Tracker builder callback that fills the paywall accepted-upsell event for the review source
     * with a click action.
     */
    object ReviewPaywallAnalytics :Function1<LightNoteTrackParam.Builder,Unit>{
        override fun invoke(builder: LightNoteTrackParam.Builder) {
            EditionHelper.setTrackingFields(builder, "\$receiver", "paywall","accepted_upsell",
                    "review","click")
        }
    }

}
