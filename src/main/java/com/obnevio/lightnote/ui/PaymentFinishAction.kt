/*
 * Closes the payment activity when invoked and does nothing else.
 */
package com.obnevio.lightnote.ui

class PaymentFinishAction(private val activity: LightPaymentActivity) : Function0<Unit> {

    override fun invoke() {
        activity.finish()
    }

}
