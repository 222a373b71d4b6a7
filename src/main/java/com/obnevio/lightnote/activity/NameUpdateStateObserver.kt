/*
 * Turns numeric profile-update states into progress dialog and toast updates on the nickname
 * screen. State 1 shows the dialog. State 2 dismisses it and closes the screen. States 3 and 4
 * dismiss it and show an error toast.
 */
package com.obnevio.lightnote.activity

import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

internal class NameUpdateStateObserver(
        private val activity: MemoUserNameUpdateActivity
) : Observer<Int> {

    override fun onChanged(state: Int?) {
        // Null and any other number are ignored.
        when (state) {
            1 -> {
                run {
                    try {
                        // If showing the dialog throws, the error is ignored and the state change
                        // is dropped.
                        activity.getProgressDialog().show()
                    } catch (throwable: Throwable) {
                    }
                }
            }
            2 -> {
                activity.getProgressDialog().dismiss()
                activity.finish()
            }
            3 -> {
                activity.getProgressDialog().dismiss()
                // State 3 shows the general profile error, while state 4 shows the
                // invalid-nickname message.
                ToastUtils.showToastWithGravity(R.string.profile_error, Toast.LENGTH_LONG, 0)
            }
            4 -> {
                activity.getProgressDialog().dismiss()
                ToastUtils.showToastWithGravity(R.string.please_enter_a_correct_nickname, Toast.LENGTH_LONG, 0)
            }
        }
    }
}
