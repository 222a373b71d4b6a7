/*
 * On a background thread, clears stored promo preferences, marks the promo page card as not shown
 * and forces a promo refresh for the account.
 */
package com.evernote.ui

import com.evernote.messages.CardManager
import com.evernote.messages.Cards
import com.evernote.util.PromoUtil

internal open class ResetPromoThread(private val owner: TestPreferenceActivity.PreferenceActions) : Thread() {
    override fun run() {
        PromoUtil.getPromoPrefs(owner.activity).edit().clear().apply()
        CardManager.getInstance().setState(Cards.CardType.PROMO_PAGE, Cards.State.NOT_SHOWN)
        PromoUtil().refreshPromos(owner.activity, owner.activity.account.info(), true)
    }
}
