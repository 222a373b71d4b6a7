package com.evernote.messages.freetrial

import com.evernote.messages.InterstitialActivity

/** The interstitial that offers the free trial of the paid tier. */
class FreeTrialInterstitialActivity : InterstitialActivity() {
    override val viewModelClass: Class<out FreeTrialInterstitialViewModel>
        get() = FreeTrialInterstitialViewModel::class.java
}
