/*
 * Routes incoming deep-link URLs and push-notification links. Each handler first sets the splash
 * debug flag and starts the app's launch activity. The real work is then deferred so it runs after
 * that start. A join-group link posts ShowJoinDialogTask after 500 ms, and cospace join or apply
 * links fire SpaceJoinObserver after a one-second timer. Any other link shows a fixed message
 * dialog after 500 ms. A notify-detail URI posts OpenNotifyTask after 800 ms.
 */
package app.scheme

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RequiresApi
import app.push.PushClickHandler
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.profile.dialog.ProfileJoinDialog
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import splash.SplashController

class SchemeHandler : AnkoLogger {

    companion object {
        /**
         * The private setter means only the companion assigns the shared instance.
         */
        private var instance: SchemeHandler? = null
            private set

        fun getOrCreateInstance(): SchemeHandler {
            // The instance is created on the first call, and later calls return the same object.
            if (instance == null) {
                synchronized(SchemeHandler::class.java) {
                    instance = SchemeHandler()
                }
            }
            return instance!!
        }
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun handleLightLoginScheme(schemeUrl: String) {
        // The URL is logged only when INFO is loggable for this class's logger tag.
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, schemeUrl ?: "null")
        }

        // The main page is started before any routing, so every branch's deferred work runs with
        // the app brought forward.
        SplashController.debug = true
        //启动主页面
        Evernote.getEvernoteApplicationContext().startActivity(Evernote.getEvernoteApplicationContext().packageManager
                .getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName))

        // Join-group links need a logged-in account; otherwise the method returns after only
        // launching the main page.
        if (schemeUrl.startsWith("yxbj://profile/joinGroup")) {
            if (!Global.accountManager().isLoggedIn) {
                return
            }
            // The 500 ms delay on the main looper lets the launched activity appear before the
            // join dialog is shown.
            Handler(Looper.getMainLooper()).postDelayed(ShowJoinDialogTask(schemeUrl), 500)
            return
        }

        // The timer emits once after one second and then completes; SpaceJoinObserver acts only in
        // onComplete, where it also checks login.
        if (schemeUrl.startsWith("yinxiangbiji://cospace/join")
                ||schemeUrl.startsWith("yinxiangbiji://cospace/apply")) {
            //延迟执行
            Observable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(SpaceJoinObserver(schemeUrl))
            return
        }

        // This is the fallback for every other URL. A logged-in user gets the fixed scheme dialog,
        // and any exception from the account check or posting is logged at INFO and swallowed.
        try {
            //当前账户为未登录账户
            if (!Global.accountManager().isLoggedIn) {
                return
            }
            // Handler() binds to the calling thread's looper and posts the single shared
            // ShowSchemeDialogTask.
            Handler().postDelayed(ShowSchemeDialogTask.instance, 500)
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString() ?: "null")
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.CUPCAKE)
    fun handleNotifyDetail(uri: Uri?) {
        // The uri must not be null; !! throws on null.
        val uriStr = uri!!.toString()
        // Only notify-detail URIs are handled; any other URI is ignored, and not even the main
        // page is started.
        if (uriStr.startsWith("xg_lightnote://com.xg.push/notify_detail")) {
            SplashController.debug = true
            //启动主页面
            Evernote.getEvernoteApplicationContext().startActivity(Evernote.getEvernoteApplicationContext().packageManager
                    .getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName))
            Handler(Looper.getMainLooper()).postDelayed(OpenNotifyTask(uri), 800)
        }
    }

    /**
     * Shows a non-cancelable alert with one OK button on the current foreground activity; with no
     * such activity, nothing is shown.
     */
    private class ShowSchemeDialogTask : Runnable {
        override fun run() {
            val activity = Global.visibility().currentActivity ?: return
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                    .setPositiveButton(R.string.scheme_dialog_ok, DismissClickListener.instance)
                    .setCancelable(false)
                    .setMessage(R.string.scheme_dialog_content)
            val alertDialog = builder.create()
            alertDialog.show()
        }

        companion object {
            val instance = ShowSchemeDialogTask()
        }

        /**
         * This listener only closes the dialog, and one shared instance serves every dialog.
         */
        private class DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }

            companion object {
                val instance = DismissClickListener()
            }
        }
    }

    /**
     * Runs on the main thread after the delay. If an activity is visible, it shows the join
     * dialog, or a network toast when the network is unreachable. The deep link is reported with
     * the current account in every case, even with no activity.
     */
    private class ShowJoinDialogTask(private val schemeUrl: String) : Runnable {
        override fun run() {
            if (Global.visibility().currentActivity != null) {
                if (NetworkUtils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                    ToastUtils.showToastText(Evernote.getEvernoteApplicationContext().resources.getString(R.string.network_is_unreachable),
                            1)
                } else {
                    val joinDialog = ProfileJoinDialog(schemeUrl)
                    joinDialog.show()
                }
            }
            val accountManager = Global.accountManager()
            Evernote.onDeepLink(accountManager.account)
        }
    }

    /**
     * Passes the URI to the push click handler first, then reports the deep link with the current
     * account.
     */
    private class OpenNotifyTask(private val uri: Uri) : Runnable {
        override fun run() {
            PushClickHandler.handlePushClick(uri)
            val accountManager = Global.accountManager()
            Evernote.onDeepLink(accountManager.account)
        }
    }

    /**
     * Of the observer callbacks, only onComplete does anything; subscription, emitted values and
     * errors are ignored.
     */
    class SpaceJoinObserver constructor(private val schemeUrl: String) : Observer<Any>
    {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: Any) {

        }

        override fun onComplete() {
            if (!Global.accountManager().isLoggedIn) {
                ToastUtils.showToast(R.string.co_space_scheme_unloginin_toast)
                return
            }

            val accountManager = Global.accountManager()
            Evernote.onDeepLink(accountManager.account)

            val uri = Uri.parse(schemeUrl)
            // Example: a URL with guid=abc gives sid abc. A URL lacking the text guid, or with an
            // empty guid, shows a toast and returns.
            val sid = if (uri.toString().contains("guid")) uri.getQueryParameter("guid") else null
            if (sid == null || TextUtils.isEmpty(sid)) {
                ToastUtils.showToastText("SpaceId is null", 1)
                return
            }
            // Each of these values is read the same way and is null when its name does not appear
            // in the URL.
            val timestamp = if (uri.toString().contains("timestamp")) uri.getQueryParameter("timestamp") else null
            val cardKey = if (uri.toString().contains("key")) uri.getQueryParameter("key") else null
            val channel = if (uri.toString().contains("channel")) uri.getQueryParameter("channel") else null

        }


        override fun onError(e: Throwable) {
        }

    }
}
