/*
 * Shows the duplicate-payment dialog on the payment screen whenever the observed flag turns true.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import com.obnevio.lightnote.R
import com.obnevio.lightnote.dialog.MessageDialogs

class PaymentDupDialogObserver(val owner: PaymentStateObserver) : Observer<Boolean> {
    override fun onChanged(it: Boolean?) {
        // A false or null value shows nothing; the dialog's action and its dismiss listener both
        // receive this observer.
        if (it == true) {
            MessageDialogs.show(
                owner.activity,
                R.string.light_vip_payment_dup_title,
                R.string.light_vip_payment_dup_content,
                R.string.light_vip_payment_enjoy,
                ActivityFinishAction(this),
                DialogDismissFinishListener(this)
            )
        }
    }
}
