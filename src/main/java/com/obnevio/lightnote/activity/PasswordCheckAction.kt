/*
 * Decides how logging out proceeds from settings. In the set-password dialog, the positive button
 * opens user setup and the negative button logs out. Any other outcome, such as dismissing the
 * dialog, does neither, so the account stays logged in.
 */
package com.obnevio.lightnote.activity

import android.content.DialogInterface
import android.content.Intent
import com.evernote.ui.UserSetupActivity
import com.evernote.ui.password.SetPasswordDialogFragment

class PasswordCheckAction(private val activity: MemoSettingActivity) : () -> Unit {
    override fun invoke() {
        // Accounts without a password see a dialog first; all others log out immediately.
        if (!activity.account.info().hasPassword()) {
            SetPasswordDialogFragment.createDialog(activity,
                3,
                DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            val userSetupActivityIntent = Intent(activity, UserSetupActivity::class.java)
                            // Setup is started for a result, and the result returns to the
                            // settings activity with request code 4747.
                            activity.startActivityForResult(userSetupActivityIntent, 4747)
                        }
                        DialogInterface.BUTTON_NEGATIVE -> {
                            activity.logOut()
                        }
                    }
                }).show()
        } else {
            activity.logOut()
        }
    }
}
