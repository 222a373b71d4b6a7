/*
 * Captures current membership state: service level and period, expiry and days left, renewal and
 * cancel flags, payment method and platform, paywall eligibility, and an optional upgrade banner.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class LightTierData : Serializable {
    var paywallEligible = false
    var canCancel = false
    var redemptionCode: String? = null
    var currentServiceLevel: String? = null
    var currentServicePeriod: String? = null
    var defaultPaymentMethod: String? = null
    var expireDate: String? = null
    var isRenewing = false
    var daysLeft = 0
    var creditPlan = 0
    var currentPayType: String? = null
    var currentPayPlatform: String? = null
    var upgradeProBanner: LightUpgradeProBanner? = null
}
