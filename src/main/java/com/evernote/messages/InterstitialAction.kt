/*
 * Closed set of actions on the interstitial; the close and purchase actions carry flags that say
 * whether their click should be tracked.
 */
package com.evernote.messages

sealed class InterstitialAction {
    data class CloseInterstitial(val trackCloseButtonClick: Boolean = false) : InterstitialAction()
    object ShowDialog : InterstitialAction()
    object CloseDialog : InterstitialAction()
    data class Purchase(val isMonthlySubscription: Boolean, val trackCtaClick: Boolean = false) : InterstitialAction()
    object ShowInterstitial : InterstitialAction()
}
