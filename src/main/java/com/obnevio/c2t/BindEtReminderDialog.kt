/*
 * Fills an Anko alert builder with a non-cancelable reminder whose only button closes it.
 * EverTeamExporter shows it when the connection check reports no binding.
 */
package com.obnevio.c2t

import android.content.DialogInterface
import com.obnevio.lightnote.R
import org.jetbrains.anko.AlertBuilder

object BindEtReminderDialog : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.apply {
            isCancelable = false
            titleResource = R.string.reminder_word
            messageResource = R.string.before_export_bind_et_reminder
            positiveButton(R.string.got_it) {
                // Do nothing
            }
        }
    }
}
