/*
 * Reacts to the privacy dialog's result. Both answers mark the dialog as closed; agreeing hides
 * the activity's privacy view, while disagreeing shows it.
 */
package com.obnevio.cmicsso

import android.view.View
import com.obnevio.privacy.PrivacyDialogListener

class QuickLoginPrivacyCallback internal constructor(private val activity: QuickLoginActivity) : PrivacyDialogListener {

    override fun onAgreed() {
        activity.apply {
            setPrivacyDialogShown(false)
            getPrivacyView()?.visibility = View.GONE
        }
    }

    override fun onDisagreed() {
        activity.apply {
            setPrivacyDialogShown(false)
            getPrivacyView()?.visibility = View.VISIBLE
        }
    }
}
