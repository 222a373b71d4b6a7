/*
 * Process-wide consent state. isPrivacyAgreed reads the stored agreement flag for the account's
 * region and checks that the agreed policy version is not older than the remote one. The show
 * functions open PrivacyDialog while that check fails and count each showing in showCount, which
 * the dialog uses to decide when a refusal exits.
 */
package com.obnevio.privacy

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.evernote.Evernote
import com.evernote.util.Global
import com.obnevio.utils.GlobalPrefs
import app.remoteconfig.ConfigManager
import app.device.LogcatLogger
import org.jetbrains.anko.AnkoLogger
import android.util.Log

object PrivacyManager : AnkoLogger {

    const val PRIVACY_POLICY_IS_AGREE = "sp_privacy_policy_is_agree"
    const val PRIVACY_POLICY_IS_AGREE_EN = "sp_privacy_policy_is_agree_en"
    internal val agreeState = MutableLiveData<Boolean>(false)

    private var showCount = 0


    fun getAgreeState() = agreeState


    @JvmStatic
    fun isPrivacyAgreed(): Boolean {
        // The logged-out default reads the China key, and a logged-in user overrides it with the
        // key for their account region.
        var isPrivacyAgreed = GlobalPrefs.getBoolean(Evernote.getAppContext(), PRIVACY_POLICY_IS_AGREE, false)
        // Any exception from the account lookup is only logged, which leaves the logged-out value
        // in place.
        runCatching {
            if (Global.accountManager() != null && Global.accountManager().isLoggedIn()) {
                isPrivacyAgreed = if (Global.accountManager().account.info().isChinaAccount()) {
                    GlobalPrefs.getBoolean(Evernote.getAppContext(), PRIVACY_POLICY_IS_AGREE, false)
                } else {
                    GlobalPrefs.getBoolean(Evernote.getAppContext(), PRIVACY_POLICY_IS_AGREE_EN, false)
                }
            }
        }.onFailure {
            if (LogcatLogger.isLoggable(Log.INFO, null)) {
                val errorMsg =
                    " check is Agree error,error msg is:${it.message} "
                LogcatLogger.log(
                    4, null,
                    null, "PrivacyUtil$errorMsg"
                )
            }
        }

        //隐私协议版本更新后，需要用户再次同意
        var state = false
        if (isPrivacyAgreed) {
            val configPrivacyVersionCode = ConfigManager.getInstance().getValue("latest_privacy_changed_version_code", 1)
            val agreedVersionCode = GlobalPrefs.getInt("latest_privacy_changed_version_code", 1)
            // Both versions default to 1, so consent given before any version was stored counts as
            // current until remote config raises the number.
            state = agreedVersionCode >= configPrivacyVersionCode
        }
        return state

    }

    /**
     * Returns true when the dialog was shown; showCount grows with each showing until the dialog's
     * agree path resets it to 0.
     */
    fun showPrivacyDialogIfNeeded(context: Context, listener: PrivacyDialogListener) = if (PrivacyManager.shouldShowPrivacyDialog()) {
        showCount++
        PrivacyDialog(context, listener, showCount)
            .also {
                it.show()
            }
        true
    } else {
        false
    }

    fun setShowCount(index: Int) {
        showCount = index
    }

    fun showPrivacyDialog(context: Context, listener: PrivacyDialogListener) {
        if (shouldShowPrivacyDialog()) {
            showCount++
            PrivacyDialog(context, listener, showCount).show()
        }
    }

    fun shouldShowPrivacyDialog() = !isPrivacyAgreed()

    /** Until the privacy policy is agreed the app runs without the account's credentials on its requests. */
    @JvmStatic
    fun isPrivacyMode() = !isPrivacyAgreed()
}
