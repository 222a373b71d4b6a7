package ext.com.evernote.ui.helper

import android.app.Activity
import android.content.Intent
import com.evernote.ui.WebActivity

/**
 * Opens a workspace's web link in the app's web page.
 */
object WorkspaceLinkHandler {
    @JvmStatic
    fun handle(activity: Activity, intent: Intent) {
        val uri = intent.data ?: return
        activity.startActivity(WebActivity.createUrlIntent(activity, uri))
    }
}
