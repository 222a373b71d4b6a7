package com.obnevio.lightnote.activity

import android.content.DialogInterface

/**
 * Runs the action when the dialog button it is set on is clicked.
 */
internal class DialogActionClickListener(private val action: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        action()
    }
}
