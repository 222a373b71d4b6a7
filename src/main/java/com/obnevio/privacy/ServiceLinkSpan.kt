/*
 * Terms-of-service counterpart of PrivacyLinkSpan. When the network is unreachable and the user is
 * signed out or on a China account, it opens PrivacyActivity with SERVICE_TYPE. Otherwise it opens
 * the terms URL that UrlUtils builds from the dialog's base URL with ACTION_VIEW.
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

internal class ServiceLinkSpan(private val dialog: PrivacyDialog, private val url: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        // When online, or offline on a signed-in non-China account, both checks fall through to
        // the web URL.
        if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            if (!Global.accountManager().account.isSignedIn) {
                PrivacyActivity.startPrivacyActivity(dialog.context, PrivacyActivity.SERVICE_TYPE)
                return
            } else if (Global.accountManager().account.isSignedIn && Global.accountManager().account
                    .info().isChinaAccount()
            ) {
                PrivacyActivity.startPrivacyActivity(dialog.context, PrivacyActivity.SERVICE_TYPE)
                return
            }
        }
        val uri = UrlUtils.getTermsOfServiceUrl(url)
        if (Log.isLoggable(dialog.loggerTag, Log.INFO)) {
            Log.i(dialog.loggerTag, uri?.toString() ?: "null")
        }
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse(uri))
        dialog.context.startActivity(intent)
    }
}
