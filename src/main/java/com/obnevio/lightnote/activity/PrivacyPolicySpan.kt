/*
 * Clickable span in settings that opens the privacy policy in the in-app web screen. It builds the
 * URL from the activity's markingUrl and takes the title from a string resource.
 */
package com.obnevio.lightnote.activity

import android.text.style.ClickableSpan
import android.view.View
import com.evernote.constants.ServiceURLs
import com.obnevio.lightnote.R

class PrivacyPolicySpan(private val activity: MemoSettingActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val privacyPolicy = ServiceURLs.getLegalPrivacyPolicyUrl(activity.markingUrl)
        val privacyPolicyTitle = activity.getString(R.string.setting_privacy_agreement_title)
        activity.openWebActivity(privacyPolicy, privacyPolicyTitle)
    }
}
