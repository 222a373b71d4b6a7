package app.push

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.evernote.Evernote
import com.obnevio.lightnote.R
import com.obnevio.lightnote.dialog.CommonConfirmDialog

/** The app's package, its page in the app store, and the system settings of its notifications. */
object AppStoreHelper {

    @JvmStatic
    val packageName: String
        get() = Evernote.getAppContext()!!.packageName

    /** Opens the store page of [pkg]; without a store app nothing opens. */
    @JvmStatic
    fun openAppStore(pkg: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            Evernote.getAppContext()!!.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    @JvmStatic
    fun openNotificationSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName))
    }

    /** Asks to turn notifications on when they are off, and opens their settings on confirm. */
    @JvmStatic
    fun showNotificationDialog(activity: Activity) {
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            CommonConfirmDialog(activity, activity.getString(R.string.notifications_off_tips),
                showCancelButton = true, onConfirm = { openNotificationSettings(activity) }).show()
        }
    }
}
