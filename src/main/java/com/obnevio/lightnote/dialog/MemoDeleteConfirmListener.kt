/*
 * Handles the confirm button of a MemoDeleteDialog by running the delete callback first and
 * dismissing the dialog after it.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class MemoDeleteConfirmListener(
    private val dialog: MemoDeleteDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // If onConfirm is null, the click only closes the dialog.
        dialog.onConfirm?.invoke()
        dialog.dismiss()
    }

}
