/*
 * Turns each InterstitialAction into a fresh InterstitialState pushed through LiveData, logging
 * close and purchase clicks under trackingCategory when the action's flag asks. Subclasses change
 * the first step and the category; the purchase step carries the chosen plan name and SKU.
 */
package com.evernote.messages.freetrial

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.client.tracker.Tracker
import com.evernote.messages.InterstitialAction
import com.evernote.messages.InterstitialState
import com.evernote.messages.InterstitialState.InterstitialStep
import com.evernote.messages.SubscriptionInfo
import com.evernote.messages.TrackingInfo

/**
 * The steps of an upgrade interstitial: each action of the screen moves it to the next state,
 * which the activity renders; clicks are tracked when the action asks for it.
 */
open class FreeTrialInterstitialViewModel(private val tracker: Tracker) : ViewModel() {

    /**
     * lazy defers the open initialStep() call until state is first read, after any subclass has
     * finished constructing.
     */
    private val mutableState by lazy { MutableLiveData(InterstitialState(initialStep())) }

    val state: LiveData<InterstitialState>
        get() = mutableState

    protected open fun initialStep() = InterstitialStep.SHOW_INTERSTITIAL

    protected open val trackingCategory = "free_trial_interstitial"

    fun accept(action: InterstitialAction) {
        // Setting value needs the main thread, as LiveData requires; the activity calls accept
        // from its click listeners there.
        mutableState.value = when (action) {
            is InterstitialAction.CloseInterstitial -> {
                if (action.trackCloseButtonClick) tracker.trackEvent(trackingCategory, "click_close", "")
                InterstitialState(InterstitialStep.CLOSE_INTERSTITIAL, trackingInfo = TrackingInfo(trackCloseButtonClick = action.trackCloseButtonClick))
            }
            is InterstitialAction.Purchase -> {
                if (action.trackCtaClick) tracker.trackEvent(trackingCategory, "click_cta", if (action.isMonthlySubscription) "monthly" else "yearly")
                // E.g. Purchase(isMonthlySubscription = true, trackCtaClick = true) logs click_cta
                // "monthly" and yields PURCHASE with plan "monthly" and SKU premium_1mon.
                val sku = if (action.isMonthlySubscription) "premium_1mon" else "premium_1year"
                InterstitialState(InterstitialStep.PURCHASE, SubscriptionInfo(if (action.isMonthlySubscription) "monthly" else "yearly", sku),
                    TrackingInfo(trackCtaClick = action.trackCtaClick))
            }
            InterstitialAction.ShowDialog -> InterstitialState(InterstitialStep.SHOW_DIALOG)
            InterstitialAction.CloseDialog -> InterstitialState(InterstitialStep.CLOSE_DIALOG)
            // Goes back to the subclass's first step, not always SHOW_INTERSTITIAL.
            InterstitialAction.ShowInterstitial -> InterstitialState(initialStep())
        }
    }
}
