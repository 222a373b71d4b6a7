package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer

class PaymentStateObserver(val activity: LightPaymentActivity) : Observer<Int> {
    private val dupObserver by lazy { PaymentDupDialogObserver(this) }
    /**
     * Any state change, null included, makes sure the duplicate-payment dialog observer is attached.
     */
    override fun onChanged(it: Int?) {
        LightPaymentActivity.getViewModel(activity).paymentDupLiveData().observe(activity, dupObserver)
    }
}
