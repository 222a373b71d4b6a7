/*
 * Starts WeChat login from the quick-login screen only when the privacy box is ticked, then
 * records a tracking event; when it is unticked, shows the consent toast.
 */
package com.obnevio.cmicsso

import android.view.View
import app.text.CommonUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker

internal class WechatLoginClickListener(private val activity: QuickLoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val checkBox = activity.checkBox
        if (checkBox?.isChecked == true) {
            // Login starts before tracking here, the reverse of the order in the other-login path.
            activity.onWechatLoginClicked()
            LightNoteTracker.track {
                CommonUtils.populateFields(this, "CM_Fast_login",
                        "click_authorizationpage_wechat", "click", "account_signin")
            }
        } else {
            activity.showToastMessageFor(activity.getString(R.string.agree_privacy_tips_cmic))
        }
    }
}
