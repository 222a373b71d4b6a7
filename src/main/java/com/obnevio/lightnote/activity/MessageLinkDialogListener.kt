/*
 * Runs once a settings dialog is shown and its views exist. It makes links in the message text
 * clickable and recolours the positive button (button1). A lookup that finds no view is skipped.
 */
package com.obnevio.lightnote.activity

import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.obnevio.lightnote.R

class MessageLinkDialogListener(
    private val activity: MemoSettingActivity,
    private val dialog: AlertDialog
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // runCatching swallows any exception from the lookups or the colour loading, so a failure
        // only leaves the default styling in place.
        runCatching {
            dialog.findViewById<TextView>(android.R.id.message)?.apply {
                movementMethod = LinkMovementMethod.getInstance()
            }
            dialog.findViewById<Button>(android.R.id.button1)?.apply {
                setTextColor(
                    ContextCompat.getColor(activity, R.color.yxcommon_day_00abff)
                )
            }
        }
    }
}
