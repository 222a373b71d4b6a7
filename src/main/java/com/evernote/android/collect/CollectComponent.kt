package com.evernote.android.collect

import analytics.CollectAnalyticsEvent
import android.content.Context
import com.evernote.AppPrefs
import com.evernote.client.tracker.AnalyticsTracker

/**
 * Collect, which brings the pictures the user takes outside the app into notes: its switch, and
 * its analytics, which go to the tracker.
 */
class CollectComponent private constructor() {

    private val manager = CollectManager()

    fun collectManager(): CollectManager = manager

    fun logEvent(event: CollectAnalyticsEvent) {
        AnalyticsTracker.trackEvent(event.category, event.action, event.label)
    }

    companion object {
        @Volatile
        private var instance: CollectComponent? = null

        @JvmStatic
        fun init(context: Context) {
            getInstance(context)
        }

        @JvmStatic
        fun getInstance(context: Context): CollectComponent =
            instance ?: synchronized(this) {
                instance ?: CollectComponent().also { instance = it }
            }

        @JvmStatic
        fun from(context: Context): CollectComponent = getInstance(context)
    }
}

/** Whether Collect is switched on in the app's settings. */
class CollectManager {
    fun isEnabled(): Boolean = AppPrefs.COLLECT_ENABLED.isEnabled()
}
