/*
 * Sets up an Anko alert with the review-reminder title and description and a single
 * acknowledgement button, whose only action is to dismiss the dialog.
 */
package com.obnevio.lightnote.fragment

import android.content.DialogInterface
import com.obnevio.lightnote.R
import org.jetbrains.anko.AlertBuilder

object ReviewRemindDialogBuilder : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.titleResource = R.string.light_note_review_remind_title
        builder.messageResource = R.string.light_note_review_remind_desc
        builder.positiveButton(R.string.light_note_review_remind_i_know) {
            it.dismiss()
        }
    }
}
