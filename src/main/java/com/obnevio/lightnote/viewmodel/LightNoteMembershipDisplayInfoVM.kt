/*
 * Exposes the signed-in account's membership state to the UI as a membership-level LiveData, a
 * gift title resource, a status string and a premium flag, and also records offer clicks. The
 * account info object is fetched once, lazily, from Global's account manager and backs the
 * LiveData and the gift title. The status text, premium check and click tracking read the account
 * info again from the account manager on every call. No call order is required between these
 * members.
 */
package com.obnevio.lightnote.viewmodel

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.evernote.client.AppAccountInfo
import com.evernote.util.Global
import com.xiaojinzi.component.Component
import com.obnevio.lightnote.R
import com.obnevio.lightnote.membership.PresentSource
import com.obnevio.lightnote.membership.PurchaseType
import com.obnevio.lightnote.util.LightNoteTracker
import java.text.SimpleDateFormat
import java.util.Locale

class LightNoteMembershipDisplayInfoVM : ViewModel() {

    /**
     * Resolved on first use and then kept, so later account switches are not reflected in this
     * instance or in membershipLiveData.
     */
    private val accountInfo: AppAccountInfo by lazy {
        Global.accountManager().account.info()
    }

    private val accountLiveData: LiveData<Int> by lazy {
        accountInfo.membershipLevelLiveData
    }

    val membershipLiveData: LiveData<Int> get() = accountLiveData

    /**
     * Returns a gift title only for accounts whose purchase type is PRESENT and whose present
     * source matches one of the six listed sources.
     */
    @StringRes
    fun getGiftTitleRes(): Int {
        if (accountInfo.purchaseType == PurchaseType.PRESENT.value) {
            when (accountInfo.presentSource) {
                PresentSource.YX_PLUS.value -> return R.string.membership_gift_yxbj_plus
                PresentSource.YX_PREMIUM.value -> return R.string.membership_gift_yxbj_pre
                PresentSource.YX_PRO.value -> return R.string.membership_gift_yxbj_pro
                PresentSource.YX_SUPER_VIP.value -> return R.string.membership_gift_yxbj_svip
                PresentSource.VERSE_PRO.value -> return R.string.membership_gift_verse_pro
                PresentSource.VERSE_SUPER_VIP.value -> return R.string.membership_gift_verse_svip
            }
        }
        // Non-gift purchases and unmatched present sources both fall through to R.string.empty.
        return R.string.empty
    }

    fun getStatusText(): String {
        return if (isPremium()) {
            val accountManager = Global.accountManager()
            val premiumExpireTime = accountManager.account.info().premiumExpiration
            // For example, an expiration in mid-March of some year becomes a string like
            // 2025-03-15, which is substituted into the light_note_pre_with_npd format string.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(premiumExpireTime)
            String.format(Component.getApplication().getString(R.string.light_note_pre_with_npd), date)
        } else {
            Component.getApplication().getString(R.string.light_note_basic)
        }
    }

    fun isPremium(): Boolean {
        val accountManager = Global.accountManager()
        return accountManager.account.info().isPremium
    }

    fun trackOfferClick(offerCode: String?) {
        LightNoteTracker.track {
            category = "homepage"
            // The action reflects the premium state at click time, and the label may be null when
            // no offer code is given.
            action = if (isPremium()) "click_privilege" else "accepted_upsell"
            label = offerCode
            type = "click"
        }
    }
}
