/*
 * Routes the membership upgrade tap. Premium accounts open PrivilegeActivity, while other accounts
 * open LightPaymentActivity with offer code "menu". Either way, the membership view model then
 * records the click with "menu".
 */
package com.obnevio.lightnote.ui

import android.content.Intent
import android.view.View
import com.evernote.util.Global
import com.obnevio.lightnote.activity.PrivilegeActivity

class PrivilegeClickListener2(private val activity: UserInfoMainActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        with(activity) {
            if (Global.accountManager().account.info().isPremium) {
                // 进入特权界面
                val intent = Intent(this, PrivilegeActivity::class.java)
                intent.putExtra("OfferCode", "menu")
                startActivity(intent)
            } else {
                // This screen gets its offer code under a different key than the privilege branch,
                // plus an empty promo code.
                val intent = Intent(this, LightPaymentActivity::class.java)
                intent.putExtra("OFFER_CODE_INTENT_EXTRA", "menu")
                intent.putExtra("PROMO_CODE_INTENT_EXTRA", "")
                startActivity(intent)
            }
            UserInfoMainActivity.getMembershipViewModel(activity).onUpgradeClick("menu")
        }
    }
}
