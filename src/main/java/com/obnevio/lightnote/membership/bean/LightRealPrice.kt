/*
 * Stores an integer price per payment channel, each defaulting to zero.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class LightRealPrice: Serializable {
    var alipay: Int = 0
    var balancepay: Int = 0
    var wxpay: Int = 0
}
