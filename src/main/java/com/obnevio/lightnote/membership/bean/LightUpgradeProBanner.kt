/*
 * Carries the promo, banner and button text plus a link for an upgrade banner, and each part is
 * nullable.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class LightUpgradeProBanner: Serializable {
    var promoContent: String? = null
    var bannerContent: String? = null
    var buttonContent: String? = null
    var bannerLink: String? = null
}
