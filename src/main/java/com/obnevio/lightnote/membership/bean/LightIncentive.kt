/*
 * Groups one IncentiveModel per payment channel, and any channel may stay null.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import com.evernote.ui.new_tier.IncentiveModel
import java.io.Serializable

@Keep
class LightIncentive : Serializable {
    var alipay: IncentiveModel? = null
    var balancepay: IncentiveModel? = null
    var wxpay: IncentiveModel? = null
}
