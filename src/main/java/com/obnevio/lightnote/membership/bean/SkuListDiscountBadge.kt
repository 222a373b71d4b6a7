/*
 * Wraps a nullable list of SkuDiscountBadge entries covering several SKUs.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuListDiscountBadge: Serializable {
    var discountInfo: List<SkuDiscountBadge>? = null
}
