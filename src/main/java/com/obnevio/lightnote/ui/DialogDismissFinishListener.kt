/*
 * Finishes the owning activity whenever the dialog it is attached to is dismissed.
 */
package com.obnevio.lightnote.ui

import android.content.DialogInterface

internal class DialogDismissFinishListener(private val host: PaymentDupDialogObserver) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface?) {
        host.owner.activity.finish()
    }
}
