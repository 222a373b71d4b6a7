/*
 * Updates the payment screen from each emitted SKU list. The selection, adapter and
 * upgrade-container visibility are touched only for non-premium accounts. For any account, the
 * upgrade button text is chosen from the first SKU marked selected, and a trial event is tracked
 * when that SKU is a free trial.
 */
package com.obnevio.lightnote.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.membership.bean.LightSkuDetail
import com.obnevio.lightnote.util.LightNoteTracker

internal class SkuListObserver(private val activity: LightPaymentActivity) : Observer<List<LightSkuDetail>> {

    override fun onChanged(skuList: List<LightSkuDetail>) {
        val account = Global.accountManager().account
        val userInfo = account.info()
        if (!userInfo.isPremium) {
            // Selection is updated before the adapter receives the list, so the adapter sees the
            // new selected flags.
            LightPaymentActivity.updateSkuSelection(activity, skuList)
            activity.skuAdapter?.setSkus(skuList)
            // An empty list hides the whole upgrade container.
            activity.findViewById<LinearLayout>(R.id.upgrade_now_container).visibility =
                if (skuList.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // The upgrade button offers a free trial when the selected SKU is a trial SKU
        val selectedSku = skuList.firstOrNull { it.selected }
        // An empty list, or a list with no selected SKU, falls to the plain upgrade text.
        if (selectedSku != null && selectedSku.isFreeTrialSku) {
            activity.findViewById<TextView>(R.id.upgrade_now).text =
                activity.getString(R.string.title_profile_try_premium_now)
            // Tracked on every emission whose selected SKU is a trial, not only the first.
            LightNoteTracker.track(PremiumYearPaymentLogger(activity))
        } else {
            activity.findViewById<TextView>(R.id.upgrade_now).text =
                activity.getString(R.string.title_profile_upgrade_premium_now)
        }
    }

}
