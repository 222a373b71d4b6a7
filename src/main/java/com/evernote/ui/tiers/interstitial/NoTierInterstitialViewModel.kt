package com.evernote.ui.tiers.interstitial

import com.evernote.client.tracker.Tracker
import com.evernote.messages.InterstitialState.InterstitialStep
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel
import javax.inject.Provider

/**
 * The interstitial for an account without a tier; offer codes starting with "variant" show the
 * variant layout.
 */
class NoTierInterstitialViewModel(tracker: Tracker, private val offerCode: Provider<Any>) : FreeTrialInterstitialViewModel(tracker) {

    override val trackingCategory = "no_tier_interstitial"

    override fun initialStep() =
        if (offerCode.get().toString().startsWith("variant")) InterstitialStep.SHOW_INTERSTITIAL_VARIANT
        else InterstitialStep.SHOW_INTERSTITIAL
}
