package com.evernote.util

import android.content.Context
import com.evernote.client.tracker.AnalyticsTracker

/** Sends the use of a feature to analytics: the feature's key as the action, where it was used as the label. */
object UsageTracker {
    @JvmStatic
    fun record(context: Context, label: String, key: String) {
        AnalyticsTracker.trackEvent("usage", key, label)
    }
}
