/*
 * Handles the cancel button of a ConfirmLogoutDialog by dismissing it without running onConfirm.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class LogoutCancelListener(
    private val dialog: ConfirmLogoutDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
