/*
 * Holds a discount label in two languages, stored in zh and en.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SkuDiscountText: Serializable {
    var zh: String? = null
    var en: String? = null
}
