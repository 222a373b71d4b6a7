/*
 * Handles the cancel button of a CommonConfirmDialog by dismissing it without running any
 * callback.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class CommonConfirmDismissListener(
    private val dialog: CommonConfirmDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
