package com.evernote.ui.password

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.obnevio.lightnote.R

/**
 * Asks an account to set a password before a step that needs one: the positive button goes to
 * setting it, the negative one goes on without. [reason] tells the step (3: signing out).
 */
object SetPasswordDialogFragment {

    @JvmStatic
    fun createDialog(context: Context, reason: Int, listener: DialogInterface.OnClickListener): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.set_password)
            .setMessage(if (reason == 3) R.string.set_password_before_sign_out else R.string.set_password)
            .setPositiveButton(R.string.set_password, listener)
            .setNegativeButton(R.string.en_logout, listener)
            .create()
}
