/*
 * Handles the main quick-login click. With the privacy box ticked, it records a tracking event,
 * then either opens the app market or starts SSO login through the activity. With the box
 * unticked, it only shows a toast asking for consent.
 */
package com.obnevio.cmicsso

import android.view.View
import com.evernote.ui.helper.NetworkUtils
import app.text.CommonUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.ssologin.YxSsoLoginUtil

internal class CheckedLoginClickListener(private val activity: QuickLoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val checkBox = activity.checkBox
        // A null checkBox counts as unticked, so the click falls through to the toast.
        if (checkBox?.isChecked == true) {
            LightNoteTracker.track {
                CommonUtils.populateFields(this, "CM_Fast_login",
                        "click_authorizationpage_evernote", "click", "account_signin")
            }
            var openYxbj = true
            // Without the app installed, the app market opens on "com.obnevio" instead and SSO
            // login is skipped.
            if (!YxSsoLoginUtil.isYxbjAppInstalled(activity.context)) {
                NetworkUtils.openAppMarket(activity, "com.obnevio")
                openYxbj = false
            }
            // Only true when the install check passed, so the market and SSO login never both run
            // from one click.
            if (openYxbj) {
                activity.startYxSsoLogin()
            }
        } else {
            activity.showToastMessageFor(activity.getString(R.string.agree_privacy_tips_cmic))
        }
    }
}
