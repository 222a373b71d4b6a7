/*
 * Click handler for the privacy policy link in PrivacyDialog. When the network is unreachable and
 * the user is either signed out or on a China account, it opens the bundled PrivacyActivity page.
 * Otherwise it builds the privacy URL from the dialog's base URL and opens it with ACTION_VIEW.
 */
package com.obnevio.privacy

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import com.evernote.Evernote
import com.evernote.constants.UrlUtils
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global

internal class PrivacyLinkSpan(private val dialog: PrivacyDialog, private val url: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            //未登录或为中国区账户时，打开本地条款页面
            if (!Global.accountManager().account.isSignedIn) {
                PrivacyActivity.startPrivacyActivity(dialog.context, PrivacyActivity.PRIVACY_TYPE)
                return
            } else if (Global.accountManager().account.isSignedIn && Global.accountManager().account
                    .info().isChinaAccount()
            ) {
                PrivacyActivity.startPrivacyActivity(dialog.context, PrivacyActivity.PRIVACY_TYPE)
                return
            }
        }
        val uri = UrlUtils.getPrivacyPolicyUrl(url)
        // Logs under the dialog's AnkoLogger tag, and a null URL is logged as the text null.
        if (Log.isLoggable(dialog.loggerTag, Log.INFO)) {
            Log.i(dialog.loggerTag, uri?.toString() ?: "null")
        }
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse(uri))
        dialog.context.startActivity(intent)
    }
}
