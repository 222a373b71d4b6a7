package com.obnevio.subapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.Global
import com.evernote.util.TextHighlightUtil
import com.obnevio.subapp.model.SubAppInfo
import intercept.RouteInterceptor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import logging.Logger
import subapp.router.SubAppHandler
import splash.SplashController
import java.util.concurrent.TimeUnit

object SubAppRouter {

    /**
     * Both maps share their keys and are filled together in registerPaywallRoute; registering the
     * same source again replaces both entries.
     */
    private val subAppInfoMap = hashMapOf<String, SubAppInfo>()
    private val routerMap = hashMapOf<String, SubAppHandler>()
    /**
     * Empty means no routed sub app is waiting for closeBackSubApp.
     */
    private var backSubAppKey = ""
    private val routerProvider by lazy { RouteInterceptor() }
    /**
     * Set only when the interceptor stops a route; routePendingUri replays it.
     */
    var pendingUri: Uri? = null
        private set

    fun registerPaywallRoute(source: String) {
        val tempPayWall = "notesapp://subapp.example/paywall_$source"
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "app_router" + "register uri:$tempPayWall")
        }
        // Any unrecognized source falls back to YX_BJ, so every source string gets a registration.
        subAppInfoMap[tempPayWall] = when (source) {
            SubAppInfo.EVER_TASK.source -> SubAppInfo.EVER_TASK
            SubAppInfo.VOICE_NOTE.source -> SubAppInfo.VOICE_NOTE
            else -> SubAppInfo.YX_BJ
        }
        // Creates a new handler reflectively on each registration; newInstance requires an
        // accessible no-arg constructor and throws otherwise.
        routerMap[tempPayWall] = subapp.router.SubAppRouter::class.java.newInstance()
    }

    fun clearPendingUriAfter(delayMillis: Long) {
        // A zero or negative delay clears at once on the calling thread; a positive delay clears
        // later on the main thread.
        if (delayMillis > 0)
            Observable.timer(delayMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    clearPendingUri(null)
                }
        else clearPendingUri(null)
    }

    fun clearPendingUri(uri: Uri?) {
        pendingUri = null
    }

    fun routeSubApp(uri: Uri?): Boolean {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "app_router" + "route sub app scheme:$uri")
        }
        // The app's launch activity is started before matching, even when this call returns false.
        // A null uri returns false only after that launch.
        SplashController.debug = true
        val context: Context = Evernote.getEvernoteApplicationContext()
        val launchIntent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        context.startActivity(launchIntent)
        val patternUri = findMatchingPattern(uri ?: return false)
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "app_router" + "pattern uri:$patternUri")
        }
        if (TextHighlightUtil.isEmpty(patternUri)) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "app_router" + "pattern uri is empty!")
            }
            return false
        }
        // Reaching this with an empty source needs a registered key ending in "_"; such links
        // return true without being routed.
        val subSource = uri.getQueryParameter("source")
        if (TextHighlightUtil.isEmpty(subSource)) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "app_router" + "Sub app source is empty!")
            }
            return true
        }
        // onDeepLink runs after routeUri, even when the interceptor stored the uri instead of
        // routing it.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!TextUtils.isEmpty(subSource)) {
                routeUri(uri)
            }
            Evernote.onDeepLink(Global.accountManager().account)
        }, 500)
        return true
    }

    private fun findMatchingPattern(schemeUri: Uri): String {
        for (key in subAppInfoMap.keys) {
            // The candidate string is rebuilt for every key; with no keys registered the loop is
            // skipped and "" is returned.
            val newUri = schemeUri.scheme + "://" + schemeUri.host + schemeUri.path + "_" + schemeUri.getQueryParameter("source")
            if (key == newUri) {
                return key
            }
        }
        return ""
    }

    private fun routeUri(uri: Uri) {
        val patternUri = findMatchingPattern(uri)
        val router = routerMap[patternUri]
        val subAppInfo = subAppInfoMap[patternUri]
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "app_router" + "router:$router router class:${router?.javaClass}")
        }
        // Interception takes priority: the uri is stored, and neither the handler nor
        // backSubAppKey is touched.
        if (routerProvider.intercept(uri, subAppInfo)) {
            pendingUri = uri
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "app_router" + "router be intercept and return!")
            }
            return
        }
        // When nothing matched, router and subAppInfo are both null, so nothing is routed and
        // backSubAppKey keeps its previous value.
        router?.routePayWall(uri, subAppInfo)
        if (subAppInfo != null && subAppInfo.canBackSubApp) {
            backSubAppKey = patternUri
        }
    }

    fun closeBackSubApp() {
        if (TextHighlightUtil.isEmpty(backSubAppKey)) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "app_router" + "working sub app uri is empty!")
            }
            return
        }
        val subAppInfo = subAppInfoMap[backSubAppKey]
        if (subAppInfo != null && subAppInfo.canBackSubApp) {
            // The handler is notified only if its info still allows going back; the key is cleared
            // in either case, so a second call only logs a warning.
            routerMap[backSubAppKey]?.onRouteComplete()
        }
        backSubAppKey = ""
    }

    interface ActivityCallback {
        fun onActivityReady(activity: Activity)
    }

    fun scheduleCallback(callback: ActivityCallback) {
        scheduleCallbackDelayed(0, callback)
    }

    // Waits for a visible activity other than the landing screen, retrying up to five times.
    private fun scheduleCallbackDelayed(
        retryCount: Int,
        callback: ActivityCallback
    ) {
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                val currentActivity = Global.visibility().currentActivity
                if (currentActivity == null || currentActivity is LandingActivityV7) {
                    // retryCount runs from 0 to 5, so there are at most six checks about 3 seconds
                    // in total; if none finds a suitable activity, the callback is not called.
                    if (retryCount < 5) {
                        scheduleCallbackDelayed(retryCount + 1, callback)
                    }
                } else {
                    callback.onActivityReady(currentActivity)
                }
            }
    }

    fun routePendingUri() {
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                if (hasPendingUri()) {
                    // The null check runs just before, in the same main-thread callback. If
                    // routeUri intercepts again and resets pendingUri, the immediate clear that
                    // follows drops it.
                    routeUri(pendingUri!!)
                    clearPendingUriAfter(0L)
                }
            }
    }

    private fun hasPendingUri(): Boolean {
        return pendingUri != null
    }
}
