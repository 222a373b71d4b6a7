/*
 * Recolours the order-history unsubscribe dialog once it is shown. The negative (cancel) and
 * positive (unsubscribe) buttons each get their own colour resource.
 */
package com.obnevio.lightnote.activity

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import androidx.core.content.ContextCompat
import com.obnevio.lightnote.R

class OrderDialogColorListener(
    private val activity: OrderHistoryActivity,
    private val dialog: AlertDialog
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // The buttons are looked up in onShow, after the dialog has built them. If the dialog has
        // no such button, the result is null and that button is skipped.
        val cancel: Button? = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val unsubscribe: Button? = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        cancel?.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.color_dialog_cancel_subscribe_btn_negative
            )
        )
        unsubscribe?.setTextColor(
            ContextCompat.getColor(
                activity,
                R.color.color_dialog_cancel_subscribe_btn_positive
            )
        )
    }
}
