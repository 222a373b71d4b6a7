/*
 * Hands each discount-badge map to the SKU adapter; does nothing while the adapter is null.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import com.obnevio.lightnote.membership.bean.SkuDiscountBadge

internal class SkuPriceMapObserver(private val activity: LightPaymentActivity) : Observer<HashMap<String, SkuDiscountBadge>> {

    override fun onChanged(priceMap: HashMap<String, SkuDiscountBadge>) {
        activity.skuAdapter?.setDiscountBadges(priceMap)
    }
}
