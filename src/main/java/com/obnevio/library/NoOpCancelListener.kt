/*
 * Cancel listener that takes no action when a dialog is cancelled.
 */
package com.obnevio.library

import android.content.DialogInterface

object NoOpCancelListener : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        // do nothing
    }
}
