/*
 * Any change of the selected SKU, null included, refreshes the pay type and the price-description
 * visibility.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import com.obnevio.lightnote.membership.bean.LightSkuDetail

internal class SelectedSkuObserver(private val activity: LightPaymentActivity) : Observer<LightSkuDetail> {

    override fun onChanged(selected: LightSkuDetail?) {
        activity.viewModel.updatePayType()
        LightPaymentActivity.updatePriceDescriptionVisibility(activity)
    }
}
