/*
 * Describes a single purchasable SKU: its term, renewal date, service level, display priority and
 * selection flags, and its prices, with per-channel real prices, incentives and credit amounts
 * held as nested objects.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import com.evernote.ui.new_tier.IncentiveListModel
import java.io.Serializable

@Keep
class LightSkuDetail: Serializable {
    var isRecurring = false
    var renewalDate: String? = null
    var term: String? = null
    var serviceLevel: Int = 0
    var freeTrialDays: Int? = null
    var skuCode: String? = null
    var price: String? = null
    var priceAsMonthlyAmount: String? = null
    var selected = false
    var defaultSelected = false
    var selectable = false
    var displayPriority = 0
    var productName: String? = null
    var realPrice: LightRealPrice? = null
    var incentive: IncentiveListModel? = null
    var creditAmount: LightCreditAmount? = null

    /**
     * True only when freeTrialDays is set and nonzero, so a value of 7 gives true while null or 0
     * gives false.
     */
    val isFreeTrialSku: Boolean
        get() = freeTrialDays != null && freeTrialDays != 0
}
