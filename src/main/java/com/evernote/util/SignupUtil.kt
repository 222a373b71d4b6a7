/*
 * Supports phone and one-time-password sign-up and password reset. sendOneTimePassword and the two
 * create*Request methods return RxJava Singles whose work runs only when subscribed. The OTP call
 * stores each returned session ID in an in-memory map keyed by recipient, which getCachedSessionId
 * reads later. A failed OTP request is reported through broadcastResetError rather than as an
 * error signal. validatePassword turns a password status into a dialog message on the activity,
 * and the remaining helpers classify phone numbers and identity responses.
 */
package com.evernote.util

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import app.api.IdentityResponse
import app.api.IdentityStatus
import app.context.sendEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.android.edam.EdamUtils
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.NetworkUtils
import com.obnevio.lightnote.R
import component.ComponentRegistry
import engine.EngineFlags
import io.reactivex.internal.operators.single.SingleFromCallable
import app.log.AppLogger
import org.json.JSONObject
import io.reactivex.plugins.RxJavaPlugins
import app.text.CommonUtils
import java.util.HashMap
import java.util.concurrent.Callable
import okhttp3.FormBody

object SignupUtil {
    const val NO_FLAGS = 0

    /**
     * A plain in-memory map keyed by the exact recipient string sent; an entry is overwritten on
     * resend and lost when the process ends.
     */
    private val sessionIdCache = HashMap<String, String>()
    /**
     * Refreshed from the registry on every validatePassword call before it is used.
     */
    private var pluralFormatter: PluralFormatter? = null

    @JvmField
    val LOG = AppLogger(SignupUtil::class.java.simpleName, null)

    @Throws(Exception::class)
    @JvmStatic
    fun sendOneTimePassword(
        input: String,
        useVoiceOTP: Boolean,
        isUsername: Boolean
    ) = RxJavaPlugins.onAssembly(SingleFromCallable(Callable {
            // The host comes from BootstrapManager when the Single runs, not when it is created.
            val req = HttpHelper.newRequestBuilder(
                CommonUtils.newStringBuilder("https://").append(BootstrapManager.getInstance().serviceHost)
                    .append("/SendOneTimePassword.action").toString()
            )
            val form = FormBody.Builder()
            // 请求参数
            form.add("recipient", input)
            form.add("recipientType", if (isUsername) "username" else "phonenumber")
            // 该参数用来是否需要文本信息或者语音信息
            form.add(if (useVoiceOTP) "voiceotp" else "textotp", "")
            // The signed header hashes "recipient=" plus the input, followed directly by
            // "voiceotp=" or "textotp=" with no separator; for input abc with text OTP that is
            // recipient=abctextotp=. The recipientType field is not part of it.
            RegistrationUtil.addSHeader(
                req,
                EdamUtils.encode(
                    EdamUtils.hash(
                        CommonUtils.newStringBuilder("recipient=" + input)
                            .append(if (useVoiceOTP) "voiceotp=" else "textotp=").toString()
                    )
                )
            )
            req.method("POST", form.build())
            val response =
                try {
                    // On any failure the stack trace is printed, the SMS-failure error is
                    // broadcast, and an empty JSONObject is used as the response, so subscribers
                    // get a success with no sessionId rather than an error.
                    HttpHelper.executeForJson(req.build())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    broadcastResetError(R.string.mobile_sent_sms_fail)
                    JSONObject()
                }
            // optString gives an empty string for a missing key, so only a non-empty sessionId is
            // cached.
            response.optString("sessionId").let { sessionId ->
                if (!TextUtils.isEmpty(sessionId)) {
                    cacheSessionId(input, sessionId)
                }
            }
            // In debug, automation and beta builds the whole response is logged and its c field is
            // shown in a long toast.
            if (Global.features().isDisabled()) {
                LOG.logInfo(CommonUtils.newStringBuilder("send otp get:").append(response.toString()).toString(), null)
                ToastUtils.showToastText("验证码：" + response.optString("c"), Toast.LENGTH_LONG)
            }
            // The parsed response, or the empty object after a failure, becomes the Single's
            // value.
            response
        }
    ))

    @JvmStatic
    fun cacheSessionId(recipient: String, sessionId: String) {
        sessionIdCache[recipient] = sessionId
    }

    @JvmStatic
    fun getCachedSessionId(input: String): String {
        // An empty map and a missing entry both give an empty string, never null.
        if (sessionIdCache == null || sessionIdCache.size == 0) {
            return ""
        }
        val sessionId = sessionIdCache[input]
        return sessionId ?: ""
    }

    @JvmStatic
    fun isChinesePhoneNumber(phone: String): Boolean {
        // Empty input returns false; otherwise the whole string must be one of the listed prefixes
        // followed by exactly eight digits.
        return if (TextUtils.isEmpty(phone)) {
            false
        } else phone.matches(Regex("^((13[0-9])|(14[5,7,9])|(15[^4])|16[6]|(18[0-9])|(17[0,1,3,5,6,7,8]|19[189]))\\d{8}$"))
    }

    @JvmStatic
    fun isNotFoundPhone(identity: IdentityResponse): Boolean =
        identity.getIdentityInfo()?.identity?.status == IdentityStatus.NOT_FOUND_PHONE

    @JvmStatic
    fun isNotFoundPhoneTwoFactor(identity: IdentityResponse): Boolean =
        identity.getIdentityInfo()?.identity?.status ==
                IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE

    @JvmStatic
    fun createPasswordSignupRequest(
        recipient: String,
        oneTimePassword: String,
        password: String,
        resetPassword: Boolean,
        twoFactorCode: String
    ) = RxJavaPlugins.onAssembly(
        SingleFromCallable(ResetPasswordTask(recipient, twoFactorCode, oneTimePassword, resetPassword, password))
    )

    @JvmStatic
    fun createPhoneSignupRequest(recipient: String, oneTimePassword: String) =
        RxJavaPlugins.onAssembly(SingleFromCallable(PasswordResetOtpTask(recipient, oneTimePassword)))

    @JvmStatic
    fun broadcastResetError(errorId: Int) {
        // Reports failure with status 0 and the error text resolved from the resource ID in the
        // application context, sent through sendEvernoteBroadcast.
        val resetResult = Intent("com.obnevio.action.RESET_PASSWORD_RESULT").apply {
            putExtra("status", 0)
            putExtra(
                "error",
                Evernote.getEvernoteApplicationContext().getString(errorId)
            )
        }
        Evernote.getEvernoteApplicationContext().sendEvernoteBroadcast(resetResult)
    }

    @JvmStatic
    fun validatePassword(enteredPassword: String, activity: BetterFragmentActivity): Boolean {
        // Assigned before the when, so the !! uses below never see null.
        pluralFormatter = ComponentRegistry.INSTANCE
            .obtain(
                Evernote.getEvernoteApplicationContext(),
                PluralFormatterProvider::class.java
            ).pluralFormatter

        var errorMessage: String = activity.getString(R.string.invalid_password)
        var isPasswordValid = false

        // The status comes from both the trimmed and the raw password; trim with it <= ' ' strips
        // leading and trailing spaces and control characters.
        when (EngineFlags.ordinalOf(NetworkUtils.passwordStatus(enteredPassword.trim { it <= ' ' }, enteredPassword))) {
            // Each status maps to one message: 3 is too short (N = 6), 4 too long (N = 64), 2
            // required, 5 invalid plus a retry hint and an analytics event, and 1 valid. Any other
            // status keeps the generic invalid_password text.
            EngineFlags.ordinalOf(3) -> errorMessage = pluralFormatter!!.format(
                R.string.plural_password_too_short,
                "N",
                Integer.toString(6)
            )
            EngineFlags.ordinalOf(4) -> {
                errorMessage = pluralFormatter!!.format(
                    R.string.plural_password_too_long,
                    "N",
                    Integer.toString(64)
                )
            }
            EngineFlags.ordinalOf(2) -> errorMessage =
                activity.getString(R.string.password_required)
            EngineFlags.ordinalOf(5) -> {
                errorMessage = activity.getString(R.string.mobile_create_password_invalid)
                errorMessage += (" " + activity.getString(R.string.please_try_again))
                AnalyticsTracker.trackEvent(
                    "account_signup",
                    "show_yx_dialog",
                    "invalid_password",
                    null
                )
            }
            EngineFlags.ordinalOf(1) -> isPasswordValid = true
        }

        // Only a failure writes msDialogMessage; a valid password leaves the activity's previous
        // message untouched.
        if (!isPasswordValid) {
            activity.msDialogMessage = errorMessage
        }

        return isPasswordValid
    }
}
