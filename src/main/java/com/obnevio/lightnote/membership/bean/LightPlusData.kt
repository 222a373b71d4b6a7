/*
 * Describes one service level's purchase options as free-trial, one-time and recurring year/month
 * SKU groups, plus selection flags.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class LightPlusData: Serializable {
    var serviceLevel: Int = 0
    var freeTrial: YearMonthSkuData? = null
    var oneTime: YearMonthSkuData? = null
    var recurring: YearMonthSkuData? = null
    var promotionName: String? = null
    var selectable = false
    var defaultSelected = false
}
