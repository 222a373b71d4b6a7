package com.evernote.ui.helper

import android.app.Activity
import android.content.Intent

/**
 * Starts a deep link's screen once the app's own launch screen, started just before, is up.
 */
class NoOpObserver(private val activity: Activity, private val intent: Intent?) : Runnable {
    override fun run() {
        if (intent != null) {
            activity.startActivity(intent)
        }
    }
}
