package com.evernote.util

import android.app.Activity
import android.content.Intent

/**
 * Sends a link that needs a signed-in account to the app's launcher while nobody is signed in.
 */
object IntentRedirector {
    /** @return true when the intent was sent to the launcher instead */
    @JvmStatic
    fun redirectIfNeeded(intent: Intent, activity: Activity): Boolean {
        if (Global.accountManager().isLoggedIn) {
            return false
        }
        val launcher = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return false
        activity.startActivity(launcher.putExtra("EXTRA_PRESERVED_INTENT", intent))
        return true
    }
}
