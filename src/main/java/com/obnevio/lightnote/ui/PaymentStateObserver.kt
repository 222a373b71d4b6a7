package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer

class PaymentStateObserver(val activity: LightPaymentActivity) : Observer<Int> {
    /**
     * Any state change, null included, attaches the duplicate-payment dialog observer.
     */
    override fun onChanged(it: Int?) {
        LightPaymentActivity.getViewModel(activity).paymentDupLiveData().observe(activity, PaymentDupDialogObserver(this))
    }
}
