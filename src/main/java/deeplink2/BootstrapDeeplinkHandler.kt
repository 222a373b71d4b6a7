/*
 * Handles a link carrying a base64-encoded service address and rewrites the bootstrap file. On
 * non-public builds, handleDeeplinkAfterLogout logs out, restarts the app's launch activity and,
 * 500 ms later, posts a DeeplinkRunnable that runs handleDeeplink on the main thread.
 * handleDeeplink decodes the address and compares it with the stored china address. When they
 * differ, it logs out a signed-in account and polls for the landing activity, or writes at once if
 * landing is already showing. writeBootstrapFile stores the address and then asks the service to
 * reload bootstrap info.
 */
package deeplink2

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.client.BootstrapUtil
import com.evernote.client.EvernoteService
import com.evernote.ui.TestPreferenceActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.AppComponents
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.concurrent.TimeUnit
import app.device.LogcatLogger
import splash.SplashController
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import android.util.Log

object BootstrapDeeplinkHandler {

    /**
     * Keeps the uri so the delayed post can run handleDeeplink and then report the deeplink
     * together with the current account.
     */
    private class DeeplinkRunnable internal constructor(private val uri: Uri) : Runnable {

        override fun run() {
            BootstrapDeeplinkHandler.handleDeeplink(uri)
            Evernote.onDeepLink(AppComponents.accountManager().account)
        }

    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun handleDeeplinkAfterLogout(uri: Uri) {
        // Switching servers by link is for test builds; a public build ignores it
        if (!Global.features().isPublicBuild() && uri.toString().contains("yxlightnote://openWithBoots7rap")) {
            // logOutAccount does nothing unless an account is signed in, so this is harmless for a
            // signed-out user.
            logOutAccount()
            SplashController.debug = true
            val context = Evernote.getAppContext()
            val packageManager: PackageManager = context.packageManager
            val intent: Intent? =
                packageManager.getLaunchIntentForPackage(context.packageName)
            context.startActivity(intent)
            // Run the deeplink handling again after a short delay
            Handler(Looper.getMainLooper()).postDelayed(DeeplinkRunnable(uri), 500L)
        }
    }

    private fun handleDeeplink(uri: Uri) {
        if (uri.toString().contains("yxlightnote://openWithBoots7rap")) {
            val context = Evernote.getAppContext()
            try {
                //deeplink传来的字符串 进行utf-8解码，同时是去掉换行的
                val deeplinkServiceUrl =
                    String(Base64.decode(uri.getQueryParameter("serviceUrl") ?: "", Base64.NO_WRAP))
                // A missing parameter decodes to an empty string and selects the fixed default
                // address; malformed base64 throws and ends in the catch below.
                val finalServiceUrl =
                    if (TextUtils.isEmpty(deeplinkServiceUrl)) "https://app.notes.example" else deeplinkServiceUrl
                val file: File = TestPreferenceActivity.getBootstrapFile(context)
                if (!file.exists()) {
                    file.createNewFile()
                }
                // Only the china address is compared; a null is treated as empty, so with nothing
                // stored any link counts as a change.
                val oldServiceUrl = BootstrapUtil.loadBootstrapInfo().chinaServerUrl ?: ""

                if (LogcatLogger.isLoggable(Log.INFO, null)) {
                    LogcatLogger.log(
                        4, null, null,
                        "handleBoots7rapDeeplink oldServiceUrl=$oldServiceUrl,serverUrl from deeplink=$finalServiceUrl"
                    )
                }
                // An equal address leaves the file and the session untouched.
                if (finalServiceUrl != oldServiceUrl) {
                    //登录了才发送logout
                    val accountManager = AppComponents.accountManager()
                    // When signed out, no polling starts, so the file is written only if landing
                    // is already visible.
                    if (accountManager.isLoggedIn) {
                        logOutAccount()
                        scheduleRetry(finalServiceUrl, 0)
                    }
                    // This check is independent of the logout branch, so a signed-in user already
                    // on landing gets the file written here and again by the poll.
                    if (isLandingActivityVisible()) {
                        writeBootstrapFile(finalServiceUrl)
                    }
                }
            } catch (e: Exception) {
                // Decode, file creation and write failures all end here with a failure toast.
                e.printStackTrace()
                ToastUtils.showToastText("验证失败", 1)
            }
        }
    }

    /**
     * A null current activity counts as not visible.
     */
    private fun isLandingActivityVisible(): Boolean {
        val currentActivity = AppComponents.visibility().currentActivity
        return currentActivity != null && currentActivity is LandingActivityV7
    }

    /**
     * The same log-out intent goes first to the account manager with the current account and then
     * to the service queue.
     */
    private fun logOutAccount() {
        if (app.text.AppStringHelper.isLoggedIn("Global.accountManager()")) {
            val intent: Intent =
                app.text.InfoLogHelper.newIntent("com.obnevio.action.LOG_OUT")
            AppComponents.accountManager().logOut(intent, AppComponents.accountManager().account)
            EvernoteService.enqueueWork(intent)
        }
    }

    // Waits until the landing page is shown (at most 5 retries) before writing the bootstrap file
    private fun scheduleRetry(serviceUrl: String?, retryCount: Int) {
        // Each timer fires once on the main thread. Starting from retryCount 0, the landing check
        // runs at most 6 times, about 1.8 s. If landing never appears, nothing is written.
        Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(object  : Consumer<Long> {
            override fun accept(t: Long) {
                if (!isLandingActivityVisible()) {
                    var count = retryCount
                    if (count < 5) {
                        count++
                        scheduleRetry(serviceUrl, count)
                    }
                }else {
                    writeBootstrapFile(serviceUrl)
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    private fun writeBootstrapFile(serviceUrl: String?) {
        val context = Evernote.getAppContext()
        val file = TestPreferenceActivity.getBootstrapFile(context)
        if (!file.exists()) {
            file.createNewFile()
        }

        // Both keys get the same address.
        val writeStr = """
            {
            "china":"$serviceUrl",
            "intl":"$serviceUrl"
            
            }
            """.trimIndent()
        // FileWriter without append replaces any earlier file content.
        val fw = FileWriter(file.absoluteFile)
        val bw = BufferedWriter(fw)
        bw.write(writeStr)
        bw.close()
        // The reload is queued only after the writer is closed, so the new content is already on
        // disk.
        EvernoteService.enqueueWork(Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO"));
    }
}
