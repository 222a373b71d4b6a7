/*
 * Reads the offer code from the activity's intent extra, returning an empty string when it is
 * absent, both statically and as an injection Provider.
 */
package com.evernote.messages

import javax.inject.Provider

class OfferCodeProvider(private val activityProvider: Provider<InterstitialActivity>) : Provider<Any> {
    companion object {
        @JvmStatic
        fun provide(activity: InterstitialActivity): String {
            return activity.intent.getStringExtra("OFFER_CODE_INTENT_EXTRA") ?: ""
        }
    }
    override fun get(): Any {
        return provide(activityProvider.get())
    }
}
