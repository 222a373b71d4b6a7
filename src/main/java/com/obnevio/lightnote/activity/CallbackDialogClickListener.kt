/*
 * Wraps a plain Kotlin lambda as a dialog button listener and runs it on every press, ignoring the
 * dialog and which button it was.
 */
package com.obnevio.lightnote.activity

import android.content.DialogInterface

internal class CallbackDialogClickListener(val callback: () -> Unit) : DialogInterface.OnClickListener{
   override fun onClick(dialog: DialogInterface?, which: Int) {
       callback.invoke()
   }
}
