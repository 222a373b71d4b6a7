/*
 * Holds per-channel credit amounts as nullable strings, each paired with a discounted counterpart.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class LightCreditAmount: Serializable {
    var alipay: String? = null
    var alipayDiscountedValue: String? = null
    var wxpay: String? = null
    var wxpayDiscountedValue: String? = null
}
