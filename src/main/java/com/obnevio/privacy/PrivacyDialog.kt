/*
 * Modal consent dialog that must be answered, since back presses and outside taps cannot cancel
 * it. The body text gets clickable, coloured ranges over the Chinese and English names of the
 * terms and of the privacy policy. These open ServiceLinkSpan and PrivacyLinkSpan with a base URL
 * taken from the bootstrap profile or from remote config. Agreeing records consent in GlobalPrefs,
 * notifies the app and the listener, and stores the current remote privacy version so that
 * PrivacyManager stops asking. Refusing notifies the listener and may end the process.
 */
package com.obnevio.privacy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.PCodeManager
import com.obnevio.lightnote.R
import com.obnevio.utils.GlobalPrefs
import com.obnevio.utils.HuaweiAttribution
import app.remoteconfig.ConfigManager
import kotlin.system.exitProcess
import ly.count.android.sdk.Countly
import org.jetbrains.anko.AnkoLogger

/**
 * exitThreshold is the showing count that PrivacyManager passes in; a refusal when it is 3 or more
 * exits the app.
 */
class PrivacyDialog(context: Context,
                    private val listener: PrivacyDialogListener,
                    private val exitThreshold: Int) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog), AnkoLogger, View.OnClickListener {

    private lateinit var mContent: TextView
    private lateinit var mRefuse: TextView
    private lateinit var mAgree: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_privacy)

        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        mContent = findViewById(R.id.privacy_dialog_content)
        mAgree = findViewById(R.id.privacy_dialog_agree)
        mRefuse = findViewById(R.id.privacy_dialog_refuse)


        mAgree.setOnClickListener(this)
        mRefuse.setOnClickListener(this)


        // A logged-in user with a selected bootstrap profile gets that profile's marketing URL;
        // otherwise the remote landing_disclaimer_url is used, and both paths fall back to the
        // same default.
        val serviceUrl = if (Global.accountManager().isLoggedIn() && BootstrapManager.getInstance()
                .selectedBootstrapProfile != null
        ) {
            BootstrapManager.getInstance().selectedBootstrapProfile?.settings?.marketingUrl
                ?: "https://www.notes.example"
        } else {
            ConfigManager.getInstance().getValue("landing_disclaimer_url", "https://www.notes.example")
        }

        val spanBuilder = SpannableStringBuilder()
        spanBuilder.append(context.resources.getString(R.string.privacy_dialog_content))
        val serviceLinkSpan = ServiceLinkSpan(this, serviceUrl)
        val serviceForegroundColorSpan = ForegroundColorSpan(context.resources.getColor(R.color.yxcommon_day_00abff))
        val privacyLinkSpan = PrivacyLinkSpan(this, serviceUrl)
        val privacyForegroundColorSpan = ForegroundColorSpan(context.resources.getColor(R.color.yxcommon_day_00abff))

        // indexOf returns -1 when a phrase is absent, so each block below runs only when its
        // phrase is found after the first character.
        val serviceFirstPos = spanBuilder.indexOf("服务条款")
        val privacyFirstPos = spanBuilder.indexOf("隐私条款")
        val serviceENFirstPos = spanBuilder.indexOf("Terms of Service")
        val privacyENFirstPos = spanBuilder.indexOf("Privacy Policy")

        if (serviceFirstPos > 0) {
            // The end offsets add the phrase length: each Chinese title is 4 characters, "Terms of
            // Service" is 16 and "Privacy Policy" is 14.
            spanBuilder.setSpan(
                serviceLinkSpan,
                serviceFirstPos,
                serviceFirstPos + 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanBuilder.setSpan(
                serviceForegroundColorSpan,
                serviceFirstPos,
                serviceFirstPos + 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (privacyFirstPos > 0) {
            spanBuilder.setSpan(
                privacyLinkSpan,
                privacyFirstPos,
                privacyFirstPos + 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanBuilder.setSpan(
                privacyForegroundColorSpan,
                privacyFirstPos,
                privacyFirstPos + 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (serviceENFirstPos > 0) {
            spanBuilder.setSpan(
                serviceLinkSpan,
                serviceENFirstPos,
                serviceENFirstPos + 16,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanBuilder.setSpan(
                serviceForegroundColorSpan,
                serviceENFirstPos,
                serviceENFirstPos + 16,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (privacyENFirstPos > 0) {
            spanBuilder.setSpan(
                privacyLinkSpan,
                privacyENFirstPos,
                privacyENFirstPos + 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanBuilder.setSpan(
                privacyForegroundColorSpan,
                privacyENFirstPos,
                privacyENFirstPos + 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        mContent.text = spanBuilder

        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        mContent.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.privacy_dialog_agree -> {
                // Resets PrivacyManager's show counter, so a later prompt counts from 1 again.
                PrivacyManager.setShowCount(0)
                //用户接受隐私条款后，保存同意状态并发送广播
                if (!Global.accountManager().isLoggedIn() || Global.accountManager().account.info().isChinaAccount()) {
                    // Consent is stored under the China key when the user is logged out or on a
                    // China account, and under the _EN key otherwise, matching how isPrivacyAgreed
                    // reads the two keys.
                    GlobalPrefs.putBoolean(context, PrivacyManager.PRIVACY_POLICY_IS_AGREE, true)
                } else {
                    GlobalPrefs.putBoolean(context, PrivacyManager.PRIVACY_POLICY_IS_AGREE_EN, true)
                }
                // The app context is cast to Evernote, then the USER_AGREE_PRIVACY action is
                // broadcast and a bootstrap-info request is enqueued.
                val app: Evernote = Evernote.getAppContext() as Evernote
                app.sendBroadcast(Intent("com.obnevio.action.USER_AGREE_PRIVACY"))
                EvernoteService.enqueueWork(Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO"))
                app.apply {
                    onPrivacyAgreed()
                    val tracker = AnalyticsTracker.isSessionActive()
                    try {
                        // A failure while merging the device id is printed and ignored, so the
                        // rest of the agree path still runs.
                        Countly.sharedInstance().changeDeviceIdWithMerge(NetworkUtils.getDeviceId())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    PCodeManager.getInstance(this).updateDeviceIdIfNeeded()
                }
                listener.onAgreed()
                // Saves the remote privacy version as the agreed one; isPrivacyAgreed compares the
                // two, so a stored 2 against a remote 3 brings the dialog back.
                GlobalPrefs.putInt(
                    "latest_privacy_changed_version_code", ConfigManager.getInstance().getValue(
                        "latest_privacy_changed_version_code", 1
                    )
                )
                HuaweiAttribution
                    .fetchAttribution(context)
                dismiss()
            }
            R.id.privacy_dialog_refuse -> {
                listener.onDisagreed()
                dismiss()
                // Showings are counted from 1, so the third refusal in a row (exitThreshold 3)
                // ends the process with status 0, after the listener is told and the dialog is
                // dismissed.
                if (exitThreshold >= 3) {
                    exitProcess(0)
                }
            }
        }
    }
}
