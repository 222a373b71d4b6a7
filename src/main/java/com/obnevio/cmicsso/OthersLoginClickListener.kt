/*
 * Handles the other-login click. When the privacy box is ticked, it records consent and a tracking
 * event before handing off to the activity; otherwise it shows the consent toast.
 */
package com.obnevio.cmicsso

import android.view.View
import app.text.CommonUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.privacy.PrivacyManager

internal class OthersLoginClickListener(private val activity: QuickLoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val checkBox = activity.checkBox
        if (checkBox?.isChecked == true) {
            // A ticked box counts as agreement and is written to the shared privacy state.
            PrivacyManager.agreeState.value = true
            LightNoteTracker.track {
                CommonUtils.populateFields(this, "CM_Fast_login",
                        "click_authorizationpage_others", "click", "account_signin")
            }
            activity.onOtherLoginClicked()
        } else {
            activity.showToastMessageFor(activity.getString(R.string.agree_privacy_tips_cmic))
        }
    }
}
