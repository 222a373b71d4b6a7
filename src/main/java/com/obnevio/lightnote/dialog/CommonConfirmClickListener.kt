/*
 * Handles the confirm button of a CommonConfirmDialog by closing the dialog and then running its
 * confirm callback.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class CommonConfirmClickListener(
    private val dialog: CommonConfirmDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        // The dialog is dismissed before the callback runs, so the callback sees a closed dialog;
        // a null callback just closes it.
        dialog.onConfirm?.invoke()
    }
}
