/*
 * Sends a click straight to the activity's other-login handler without checking privacy consent.
 */
package com.obnevio.cmicsso

import android.view.View

internal class LoginButtonClickListener(private val activity: QuickLoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.onOtherLoginClicked()
    }
}
