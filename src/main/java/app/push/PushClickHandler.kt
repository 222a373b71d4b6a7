package app.push

import android.content.Intent
import android.net.Uri
import com.evernote.Evernote
import com.evernote.ui.WebActivity

/**
 * Opens what a tapped push notification points at: its detail link carries the target in the
 * "url" parameter. A web page opens in the in-app browser; any other link goes to the app's own
 * link handling. A link without a target opens nothing more than the main screen already shown.
 */
object PushClickHandler {

    @JvmStatic
    fun handlePushClick(uri: Uri) {
        val target = uri.getQueryParameter("url")?.takeIf { it.isNotEmpty() } ?: return
        val context = Evernote.getEvernoteApplicationContext()
        val targetUri = Uri.parse(target)
        val intent = if (targetUri.scheme == "http" || targetUri.scheme == "https") {
            WebActivity.createUrlIntent(context, targetUri)
        } else {
            Intent(Intent.ACTION_VIEW, targetUri).setPackage(context.packageName)
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
