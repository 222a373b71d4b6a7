/*
 * Routes the upgrade click by account status. Premium users go to the privilege screen, and others
 * go to the payment screen with the menu offer code and an empty promo code. Both paths then track
 * an offer click for "menu". A detached fragment with no activity does nothing.
 */
package com.obnevio.lightnote.ui

import android.content.Intent
import android.view.View
import com.evernote.util.Global
import com.obnevio.lightnote.activity.PrivilegeActivity

internal class UserInfoUpgradeClickListener(private val userInfoFragment: UserInfoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        userInfoFragment.activity?.let { context ->
            val userInfo = Global.accountManager().account.info()
            if (userInfo.isPremium) {
                val intent = Intent(context, PrivilegeActivity::class.java).apply {
                    // The offer code uses a different key here than on the payment path below.
                    putExtra("OfferCode", "menu")
                }
                context.startActivity(intent)
            } else {
                val intent = Intent(context, LightPaymentActivity::class.java).apply {
                    putExtra("OFFER_CODE_INTENT_EXTRA", "menu")
                    // An empty promo code is passed explicitly.
                    putExtra("PROMO_CODE_INTENT_EXTRA", "")
                }
                context.startActivity(intent)
            }

            // Runs after either screen is started.
            userInfoFragment.membershipViewModel.trackOfferClick("menu")
        }
    }
}
