/*
 * Wraps the plus SKU data, which is null until assigned.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class LightSkuData: Serializable {
    var plus: LightPlusData? = null
}
