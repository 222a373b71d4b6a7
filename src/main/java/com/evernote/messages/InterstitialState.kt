/*
 * Immutable snapshot of the interstitial flow: the current step, optional subscription details,
 * and click-tracking flags that default to off.
 */
package com.evernote.messages

data class InterstitialState(val state: InterstitialStep, val subscriptionInfo: SubscriptionInfo? = null,
val trackingInfo: TrackingInfo = TrackingInfo()) {

    enum class InterstitialStep {
        SHOW_INTERSTITIAL,
        SHOW_INTERSTITIAL_VARIANT,
        PURCHASE,
        CLOSE_INTERSTITIAL,
        SHOW_DIALOG,
        CLOSE_DIALOG
    }
}
