package com.evernote.ui.helper

import android.content.Context
import android.content.Intent
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

/**
 * Checks that an intent has an activity to open it before it is started.
 */
object LaunchChecks {
    /**
     * @param flags the package manager's resolve flags
     * @param tellUser whether to show a toast when nothing can open the intent
     */
    @JvmStatic
    fun canLaunch(context: Context, flags: Int, tellUser: Boolean, intent: Intent): Boolean {
        val canLaunch = context.packageManager.queryIntentActivities(intent, flags).isNotEmpty()
        if (!canLaunch && tellUser) {
            ToastUtils.showToast(R.string.no_activity_found)
        }
        return canLaunch
    }
}
