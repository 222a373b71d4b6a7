package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer

internal class SkuPriceMapObserver(private val activity: LightPaymentActivity) : Observer<HashMap<String, MPPriceInfo>> {

    override fun onChanged(priceMap: HashMap<String, MPPriceInfo>) {
        // The whole map goes to the adapter; it is skipped while the adapter is null.
        activity.skuAdapter?.setDiscountBadges(priceMap)
    }
}
