/*
 * Handles a tap on the offer image. It records a "click" event, then opens the strategy's discount
 * URL, either as an in-app deep link or in a web page, and finally closes the offer dialog.
 */
package app.calvafen

import android.app.Activity
import android.net.Uri
import android.view.View
import com.evernote.ui.WebActivity
import com.evernote.ui.winback.WinbackOfferBaseStrategy
import com.evernote.util.Global
import deeplink.DeepLinkHelper

class CalvafenClickListener(private val offerStrategy: WinbackOfferBaseStrategy, alertView: View, private val context: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        CalvafenOfferController.trackClick("click")
        // A URL that the deep link helper recognises becomes an intent built for the current
        // account.
        if (DeepLinkHelper.isKnownDeepLink(offerStrategy.getDiscountUrl())) {
            context.startActivity(
                DeepLinkHelper.getIntentForDeepLink(
                    Global.accountManager().account,
                    context,
                    offerStrategy.getDiscountUrl()
                )
            )
        } else {
            // Any other URL is parsed and opened in WebActivity through a cookie intent.
            context.startActivity(
                WebActivity.createCookieIntent(
                    context,
                    Uri.parse(offerStrategy.getDiscountUrl()),
                    true,
                    true
                )
            )
        }
        // The dialog is closed only after the activity has started, on both paths.
        CalvafenOfferController.dismissDialog()
    }
}
