/*
 * Handles a back-button click by asking the activity to show its privacy dialog.
 */
package com.obnevio.cmicsso

import android.view.View

internal class BackButtonClickListener(private val activity: QuickLoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.showPrivacyDialog()
    }

}
