/*
 * Stateless dialog button handler that dismisses the dialog whichever button was pressed.
 */
package com.obnevio.library

import android.content.DialogInterface

internal object DismissClickListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
