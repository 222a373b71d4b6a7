/*
 * Pairs a monthly SKU with a yearly SKU, and selectable defaults to true, unlike the false default
 * in LightPlusData and LightSkuDetail.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class YearMonthSkuData : Serializable {
    var monthSku: LightSkuDetail? = null
    var yearSku: LightSkuDetail? = null
    var selectable = true
}
