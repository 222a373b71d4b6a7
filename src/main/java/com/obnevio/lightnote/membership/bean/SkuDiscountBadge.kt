/*
 * Ties discount text to one SKU, identified by its code, term and recurring flag.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuDiscountBadge: Serializable {
    var skuCode: String? = null
    var term: String? = null
    var isRecurring = false
    var discountText: SkuDiscountText? = null
}
