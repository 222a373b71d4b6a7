/*
 * Handles the confirm button of a MessageDialog by running its callback and then dismissing it.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class MessageDialogConfirmListener(
    private val dialog: MessageDialogs.MessageDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The callback runs before the dismiss, so any dismiss listener fires only after onConfirm
        // has returned.
        dialog.onConfirm?.invoke()
        dialog.dismiss()
    }
}
