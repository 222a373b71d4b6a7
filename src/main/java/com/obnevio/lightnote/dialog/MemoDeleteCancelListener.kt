/*
 * Handles the cancel button of a MemoDeleteDialog by dismissing it, so no delete callback runs.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class MemoDeleteCancelListener(
    private val dialog: MemoDeleteDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
