/*
 * Pairs SKU data with tier data, and both stay null until assigned.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class LightMembershipResult : Serializable {
    var skuData: LightSkuData? = null
    var tierData: LightTierData? = null
}
