/*
 * Routes sub-app paywall links to the tier carousel screen and, after routing completes, offers a
 * dialog that can start the sub-app's target activity. routePayWall stores the SubAppInfo in the
 * subAppInfo field and reads the codes and a service level from the URI query. It then opens the
 * carousel on the visible activity or schedules a LaunchCallback to open it later.
 * onRouteComplete, the dialog and the launch helpers all read that same field, so they reflect the
 * most recent routePayWall call. The dialog's confirm button starts the stored component through
 * LauncherApps, and its cancel button does nothing.
 */
package subapp.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.UserManager
import app.note.ServiceLevel
import com.evernote.Evernote
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.Global
import com.evernote.util.TextHighlightUtil
import com.obnevio.lightnote.R
import com.obnevio.subapp.SubAppRouter.ActivityCallback
import com.obnevio.subapp.model.SubAppInfo
import intents.DialogHelper
import app.device.LogcatLogger
import android.util.Log

class SubAppRouter : SubAppHandler {
    /**
     * Set on every routePayWall call, even one that returns early because the uid is missing.
     */
    private var subAppInfo: SubAppInfo? = null

    public override fun routePayWall(uri: Uri, subAppInfo: SubAppInfo?) {
        this.subAppInfo = subAppInfo
        // The uid is only checked for presence and is not passed on.
        val userId = uri.getQueryParameter(/* key = */ "uid")
        if (TextHighlightUtil.isEmpty(userId)) {
            if (LogcatLogger.isLoggable(Log.WARN, null)) {
                LogcatLogger.log(Log.WARN, null, null, "app_router" + "pay wall userId is empty")
            }
            return
        }
        if (userId == null) {
            return
        }
        // Absent codes become empty strings rather than null.
        val offerCode = uri.getQueryParameter(/* key = */ "offer_code") ?: ""
        val promoCode = uri.getQueryParameter(/* key = */ "promo_code") ?: ""
        val activityCode = uri.getQueryParameter(/* key = */ "activity_code") ?: ""
        val serviceLevelIndex = uri.getQueryParameter(/* key = */ "service_level") ?: ""
        // A missing or non-numeric service_level, such as an empty string or "gold", fails to
        // parse and falls back to ServiceLevel.PRO.value after an info log. A value of "2" parses
        // to 2.
        val resultWrapper: Result<Int> = try {
            Result.success(
                /* value = */ Integer.parseInt(
                    /* s = */ serviceLevelIndex
                )
            )
        } catch (throwable: Throwable) {
            Result.failure(
                /* exception = */ throwable
            )
        }
        if (resultWrapper.isFailure) {
            val failure = resultWrapper.exceptionOrNull()
            if (LogcatLogger.isLoggable(Log.INFO, null)) {
                LogcatLogger.log(
                    4, null, null,
                    "app_router" + "parse service level " + serviceLevelIndex + " error,error msg:" + failure?.message
                )
            }
        }
        val serviceLevelInt = resultWrapper.getOrElse {
            ServiceLevel.PRO.value
        }
        val serviceLevel = ServiceLevel.findByValue(
            /* value = */ serviceLevelInt
        )
        // Offer codes from the voice note or task sub-apps get that sub-app's source and an
        // underscore as a prefix, so offer code x becomes <source>_x. Other sources and a null
        // subAppInfo keep the raw code.
        var payPageOfferCode = offerCode
        if (subAppInfo != null) {
            val source = subAppInfo.source
            if (source == SubAppInfo.VOICE_NOTE.source) {
                payPageOfferCode = SubAppInfo.VOICE_NOTE.source + "_" + offerCode
            } else if (source == SubAppInfo.EVER_TASK.source) {
                payPageOfferCode = SubAppInfo.EVER_TASK.source + "_" + offerCode
            }
        }
        // With no visible activity, the launch waits in scheduleCallback with the values captured
        // here.
        val currentActivity = Global.visibility().getCurrentActivity()
        if (currentActivity == null) {
            com.obnevio.subapp.SubAppRouter.scheduleCallback(
                LaunchCallback(
                    this,
                    payPageOfferCode, promoCode, activityCode, serviceLevel
                )
            )
        } else {
            launchTierCarousel(
                currentActivity,
                payPageOfferCode,
                promoCode,
                activityCode,
                serviceLevel
            )
        }
    }

    /**
     * Shows the dialog only when the stored SubAppInfo has both packageName and targetActivity,
     * because confirming starts that component. Otherwise it only logs.
     */
    public override fun onRouteComplete() {
        if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
            LogcatLogger.log(Log.DEBUG, null, null, "app_router" + "route complete!")
        }
        val subAppInfo = subAppInfo
        if (subAppInfo == null) {
            return
        }
        if (TextHighlightUtil.isEmpty(
            subAppInfo.packageName
        ) || TextHighlightUtil.isEmpty(
            subAppInfo.targetActivity
        )
        ) {
            return
        }
        val currentActivity = Global.visibility().getCurrentActivity()
        // With no visible activity, the dialog waits in scheduleCallback and is shown on whichever
        // activity becomes ready.
        if (currentActivity == null) {
            com.obnevio.subapp.SubAppRouter.scheduleCallback(object : ActivityCallback {
                public override fun onActivityReady(activity: Activity) {
                    showPaySuccessFromCallback(this@SubAppRouter, activity)
                }
            })
        } else {
            showPaySuccessDialog(currentActivity)
        }
    }

    private fun showPaySuccessDialog(activity: Activity) {
        // If subAppInfo is null, appName stays empty and the message is formatted with an empty
        // name.
        var appName = ""
        val subApp = subAppInfo
        if (subApp != null) {
            appName = activity.getString(subApp.appNameRes)
        }
        val message = String.format(
            activity.getString(R.string.dialog_subapp_pay_successful),
            appName
        )
        // Confirm runs launchMainActivity for this router, and cancel runs NoOpRunnable.
        DialogHelper.buildDialog(
            activity, "", message,
            activity.getString(R.string.dialog_subapp_pay_successful_btn_back),
            activity.getString(R.string.dialog_subapp_pay_successful_btn_cancel),
            Runnable {
                launchMainActivity(this@SubAppRouter)
            },
            NoOpRunnable
        ).show()
    }

    /**
     * Shared action for the dialog's cancel button, which does nothing.
     */
    private object NoOpRunnable : Runnable {
        public override fun run() {
        }
    }

    companion object {
        /**
         * Gives LaunchCallback a way to call the private launchTierCarousel.
         */
        fun launchFromCallback(
            router: SubAppRouter,
            activity: Activity,
            offerCode: String,
            promoCode: String,
            activityCode: String,
            serviceLevel: ServiceLevel
        ) {
            router.launchTierCarousel(activity, offerCode, promoCode, activityCode, serviceLevel)
        }

        /**
         * Starts the component named by the stored SubAppInfo in the first user profile. Any
         * exception, including one from a missing packageName or targetActivity, is caught and
         * printed instead of propagating.
         */
        fun launchMainActivity(router: SubAppRouter) {
            try {
                val context = Evernote.getEvernoteApplicationContext()
                val launcher = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
                val info = router.subAppInfo

                launcher.startMainActivity(
                    ComponentName(
                        info?.packageName!!,
                        info?.targetActivity!!
                    ), userManager.userProfiles[0], null, null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Gives the deferred callback a way to call the private showPaySuccessDialog.
         */
        fun showPaySuccessFromCallback(router: SubAppRouter, activity: Activity) {
            router.showPaySuccessDialog(activity)
        }
    }

    /**
     * Builds the carousel intent for the current account with the given codes and level, then
     * starts it from the given activity.
     */
    private fun launchTierCarousel(
        activity: Activity,
        payPageOfferCode: String?,
        promoCode: String?,
        activityCode: String?,
        serviceLevel: ServiceLevel?
    ) {
        val intent = NewTierCarouselActivity.createOpaqueIntentWithPromo(
            Global.accountManager().getAccount(),
            activity,
            true,
            serviceLevel,
            payPageOfferCode,
            promoCode,
            activityCode
        )
        // The external-commerce extra is added only when the stored sub-app allows going back to
        // it, and is absent otherwise.
        if (subAppInfo != null && subAppInfo!!.canBackSubApp) {
            intent.putExtra(
                /* name = */
                "extra_commerce_from_external",
                /* value = */
                true
            )
        }
        activity.startActivity(intent)
    }
}
