/*
 * Closes the payment activity, then starts a user info fetch; finish() does not end this call
 * early.
 */
package com.obnevio.lightnote.ui

import com.obnevio.lightnote.membership.LightUserInfoManager

class PaymentFinishResetAction(private val activity: LightPaymentActivity) : Function0<Unit> {

    override fun invoke() {
        activity.finish()
        LightUserInfoManager.fetch()
    }

}
