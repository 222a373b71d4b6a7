package com.evernote.ui.landing

import android.app.Dialog
import android.os.Bundle
import com.evernote.client.AppAccountInfo
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.PCodeManager
import com.evernote.util.PromoUtil
import com.obnevio.lightnote.R

/**
 * Redeems the promo named by the "promo_prefix" extra: a wait dialog (828) while the code is
 * checked, then the outcome (827) that PromoUtil reports.
 */
class PromoEducationActivity : EvernoteFragmentActivity() {
    private val promoUtil = PromoUtil()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        promoUtil.setActivity(this)
        val promo = PCodeManager.getInstance(this).getPromoByCode(intent.getStringExtra("promo_prefix"))
        if (savedInstanceState == null && promo != null) {
            promoUtil.startPromoCheck(this, promo, 0)
        } else if (promo == null) {
            finish()
        }
    }

    override fun buildDialog(id: Int): Dialog? = when (id) {
        828 -> buildProgressDialog(getString(R.string.please_wait), false)
        827 -> buildErrorDialog(null, promoUtil.promoTag ?: promoUtil.promoCode, getString(android.R.string.ok), true)
        else -> super.buildDialog(id)
    }

    fun isDestroyedOrExiting(): Boolean = isDestroyed || mbIsExited

    fun isActivityDestroyed(): Boolean = isDestroyed

    /** The account's info changed (the promo was applied): the screen now shows it. */
    fun updateAccount(info: AppAccountInfo) {
        setAccount(info.getAccount(), false)
    }
}
