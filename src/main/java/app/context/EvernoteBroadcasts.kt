@file:JvmName("EvernoteBroadcasts")

package app.context

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build

/**
 * Intents with these actions get no package, so receivers outside the app can match them,
 * including the launcher's install-shortcut action.
 */
private val INTERNAL_ACTIONS = listOf(
    "com.example.action.SAVE_NOTE_DONE", "com.example.action.NOTE_UPDATED_INTERNAL",
    "com.example.action.NOTE_UPLOADED", "com.example.action.LOGOUT_DONE.V2", "com.example.action.LOGOUT_DONE",
    "com.example.action.SYNC_DONE", "com.android.launcher.action.INSTALL_SHORTCUT"
)

fun Context.dpToPx(dp: Int): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
    return (dp * scale + 0.5f).toInt()
}

fun Context.isLandscape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Context.isPortrait(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

/**
 * Set the app package on the intent unless it already has one or its action is in the internal list
 * @param intent the intent to set the package
 */
private fun setEvernotePackage(intent: Intent) {
    // An explicit package already on the intent is kept as it is.
    if (intent.`package` != null) {
        return
    }
    val action = intent.action
    if (action != null && INTERNAL_ACTIONS.contains(action)) {
        return
    }
    intent.`package` = "com.obnevio.lightnote"
}

/**
 * 发送便签广播
 * @param intent 要发送的广播
 */
fun Context.sendEvernoteBroadcast(intent: Intent) {
    setEvernotePackage(intent)
    // From O on, only receivers holding this permission get the broadcast. Earlier versions send
    // it with no permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendBroadcast(intent, "com.obnevio.lightnote.permission.APP_EVENT")
    } else {
        sendBroadcast(intent)
    }
}

fun Context.sendOrderedEvernoteBroadcast(intent: Intent) {
    setEvernotePackage(intent)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendOrderedBroadcast(intent, "com.obnevio.lightnote.permission.APP_EVENT")
    } else {
        // A null permission places no requirement on receivers, matching the unordered pre-O case.
        sendOrderedBroadcast(intent, null)
    }
}

/** Tells the open screens of an error, as a sync error with its message. */
fun Context.sendErrorBroadcast(message: String?) {
    sendEvernoteBroadcast(Intent("com.obnevio.action.SYNC_ERROR").putExtra("message", message))
}
