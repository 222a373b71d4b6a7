package app.push

import android.app.Activity
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.util.Global
import com.tencent.android.tpush.XGPushManager
import deeplink.DeepLinkHelper

/**
 * Push registration, which the user turns on and off in the push settings, and the link that a
 * push or another app opened the main screen with.
 */
object PushHelper {

    @JvmStatic
    fun isPushDisabled(): Boolean = !AppPrefs.PREF_PUSH_RELEVANT.value

    @JvmStatic
    fun registerPush() {
        XGPushManager.registerPush(Evernote.getAppContext())
    }

    @JvmStatic
    fun unregisterPush() {
        XGPushManager.unregisterPush(Evernote.getAppContext())
    }

    /** Opens the known deep link that the activity was started with, once. */
    @JvmStatic
    fun openPendingLink(activity: Activity) {
        val url = activity.intent?.dataString ?: return
        if (!DeepLinkHelper.isKnownDeepLink(url)) {
            return
        }
        activity.intent.data = null
        DeepLinkHelper.getIntentForDeepLink(Global.accountManager().account, activity, url)?.let {
            activity.startActivity(it)
        }
    }
}
