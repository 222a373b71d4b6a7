/*
 * Shows a non-cancelable alert with the export-failed message, whose only button closes it.
 * EverTeamExporter uses it while a live activity is in front.
 */
package com.obnevio.c2t

import android.app.Activity
import org.jetbrains.anko.alert
import com.obnevio.lightnote.R

object ExportFailedDialog : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        activity.alert {
            isCancelable = false
            messageResource = R.string.export_failed
            positiveButton(R.string.ok) {
                // Do nothing
            }
        }.show()
    }
}
