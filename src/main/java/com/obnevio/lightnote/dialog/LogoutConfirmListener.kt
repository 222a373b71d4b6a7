/*
 * Handles the confirm button of a ConfirmLogoutDialog by running its callback and then closing it.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class LogoutConfirmListener(
    private val dialog: ConfirmLogoutDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The callback runs while the dialog is still showing, which is the reverse of the order
        // in CommonConfirmClickListener.
        dialog.onConfirm?.invoke()
        dialog.dismiss()
    }

}
