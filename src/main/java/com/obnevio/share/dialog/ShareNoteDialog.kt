/*
 * A share sheet for one note. showDialog checks the login, builds the dialog, stores it in the
 * static instance and shows it. onCreate then lays out the buttons from remote config and the
 * share type. Clicks go through onClick to a ShareHandlerImpl built in onCreate, which receives
 * the dialog as its ShareDialogContract. The static instance is the shared state: checkNoteExists
 * and ExistsCallback reach the dialog through it, the unpublish reply checks it before touching
 * views, and dismiss clears it. The dialog also listens on RxBus and closes itself when a
 * successful share event arrives.
 */
package com.obnevio.share.dialog

import sharecallback.ShareDialogListener
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import bus.RxBus
import app.http.callback.ResponseCallback
import com.bumptech.glide.Glide
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.long_image.ConvertPictureTracker
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.login.LoginGate
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.bean.ShareBusBean
import contract.ShareDialogContract
import contract.ShareListener
import enums.ShareType
import handler.ShareHandler
import handler.ShareHandlerImpl
import app.network.timeout.ErrorLogger
import org.json.JSONException
import org.json.JSONObject
import app.share.preshare.PreShareManager
import app.remoteconfig.ConfigManager
import request.GetRequest
import request.PostRequest
import share.ShareTarget

/**
 * The constructor is private, so instances come only from showDialog, which also records them in
 * instance.
 */
class ShareNoteDialog private constructor(
    activity: Activity?,
    private val noteGuid: String,
    private val shareUrl: String?,
    isPublic: Boolean,
    shareType: Int,
    longImageEnabled: Boolean
) : ShareBaseDialog(activity), View.OnClickListener, ShareDialogContract {

    private val isPublic: Boolean
    /**
     * Created in onCreate. onClick dereferences it with !!, and the click listeners are also
     * attached in onCreate, so clicks are handled only after it exists.
     */
    private var shareHandler: ShareHandler? = null
    private val shareType: Int
    private val longImageEnabled: Boolean
    /**
     * Optional. It is told when a share finishes and when a long-image share starts, and it gets
     * show and dismiss notifications only if it also implements ShareDialogListener.
     */
    private var listener: ShareListener? = null
    fun setListener(listener: ShareListener?) {
        this.listener = listener
    }

    /**
     * A null or empty shareUrl yields an empty string, so this getter never returns null.
     */
    override val url: String
        get() = if (TextUtils.isEmpty(shareUrl)) "" else shareUrl!!

    /**
     * When published, the homepage row's click listener is removed so taps on it do nothing, and
     * the text unpublish control replaces the publish decoration. When not published, the reverse
     * happens. The views are looked up through instance, so instance must be set when this runs.
     */
    fun updatePublishState(isPublish: Boolean) {
        if (isPublish) {
            findViewById<View>(R.id.share_to_homepage_layout)!!.setOnClickListener(null)
        } else {
            findViewById<View>(R.id.share_to_homepage_layout)!!.setOnClickListener(this)
        }
        val publishLogo: ImageView? = instance!!.findViewById(R.id.publish_notes_logo)
        val publishDesc: TextView? = instance!!.findViewById(R.id.publish_notes_desc)
        val publishDecor: ImageView? = instance!!.findViewById(R.id.publish_note_decor)
        val unpublishDecor: TextView? = instance!!.findViewById(R.id.publish_note_decor_txt)
        // The logo and description are made visible on every call, whichever state is shown.
        publishLogo!!.visibility = View.VISIBLE
        publishDesc!!.visibility = View.VISIBLE
        if (isPublish) {
            publishLogo.setImageResource(R.drawable.unpublish_notes_logo)
            publishDesc.setText(R.string.publish_note_has_been_published)
            publishDecor!!.visibility = View.GONE
            unpublishDecor!!.visibility = View.VISIBLE
        } else {
            publishLogo.setImageResource(R.drawable.publish_notes_logo)
            publishDesc.setText(R.string.publish_note_to_homepage)
            publishDecor!!.visibility = View.VISIBLE
            unpublishDecor!!.visibility = View.GONE
        }
    }

    init {
        this.isPublic = isPublic
        this.shareType = shareType
        this.longImageEnabled = longImageEnabled
        attachActivity(activity)
    }

    /**
     * The dialog passes itself to ShareHandlerImpl as its ShareDialogContract, so these overrides
     * are the hooks the handler receives.
     */
    override fun getNoteGuid(): String {
        return noteGuid
    }

    override fun isPublic(): Boolean {
        return isPublic
    }

    override fun showProcessing() {
        showMessage(R.string.processing)
    }

    /**
     * Wraps the base isActive() result in the nullable Boolean the contract declares.
     */
    override fun isDialogActive(): Boolean? {
        return isActive()
    }

    override fun hideProcessing() {
        super.hideProcessing()
    }

    /**
     * Forwards completion to the listener; nothing happens if none is set.
     */
    override fun notifyShareFinished() {
        listener?.onShareFinished()
    }

    /**
     * Each share button runs its share only if the app it checks for is installed, but records its
     * analytics event either way. QZone checks for QQ and Moments checks for WeChat.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_share_wechat -> {
                if (shareHandler!!.isWeChatInstalled()) shareHandler!!.shareToWeChat()
                AnalyticsTracker.trackEvent("sharing", "public_share", "click_public_share_WeChat", null)
            }
            R.id.dialog_share_qq -> {
                if (shareHandler!!.isQQInstalled()) shareHandler!!.share(ShareTarget.QQ)
                AnalyticsTracker.trackEvent("sharing", "public_share", "click_public_share_QQ", null)
            }
            R.id.dialog_share_qzone -> {
                if (shareHandler!!.isQQInstalled()) shareHandler!!.share(ShareTarget.QZONE)
                AnalyticsTracker.trackEvent("sharing", "public_share", "click_public_share_QZone", null)
            }
            R.id.dialog_share_moment -> {
                if (shareHandler!!.isWeChatInstalled()) shareHandler!!.share(ShareTarget.MOMENTS)
                AnalyticsTracker.trackEvent("sharing", "public_share", "click_public_share_moments", null)
            }
            R.id.dialog_share_stop -> {
                shareHandler!!.stopShare()
                AnalyticsTracker.trackEvent("sharing", "public_share", "click_public_share_stop", null)
            }
            R.id.dialog_share_link -> {
                // The copy-link button passes a null target to the handler.
                shareHandler!!.share(null)
                AnalyticsTracker.trackEvent("sharing", "public_share", "click_public_share_copylink", null)
            }
            R.id.dialog_share_dismiss -> {
                dismiss()
            }
            // The homepage row only records the click and closes the dialog.
            R.id.share_to_homepage_layout -> {
                AnalyticsTracker.trackEvent("discover", "click_publish", "", null)
                dismiss()
            }
            // Asks for confirmation before unpublishing. The confirm text is on the negative
            // button and cancel is on the positive one, so only the negative click sends the
            // request.
            R.id.publish_note_decor_txt -> {
                ENAlertDialogBuilder(v.context)
                    .setMessage(R.string.unpublish_confirm_dialog_title)
                    .setNegativeButton(R.string.confirm) { _, _ ->
                        var authToken = ""
                        // If the account lookup throws, the request still goes out with an empty
                        // auth header.
                        try {
                            authToken =
                                Global.accountManager().account.info().authToken
                        } catch (ignore: Exception) {
                        }
                        // A POST with the note guid as a query parameter, sent to the unpublish
                        // path on the account's service URL.
                        val builder: PostRequest =
                            ErrorLogger.getInstance().post()
                        builder.addHeader("auth", authToken)
                        builder.addQueryParam("noteGuid", getNoteGuid())
                        builder.setUrl(
                            Global.accountManager().account.info().serviceUrl
                                .toString() + "/third/discovery/client/restful/public/blog-note/unpublish"
                        )
                        builder.enqueue(object : ResponseCallback() {
                            override fun onSuccess(code: Int, responseBody: String?) {
                                ToastUtils.showToast(R.string.unpublish_suc_toast)
                                // The toast shows even if the dialog is gone. The view update and
                                // dismiss run only while this dialog is still the current
                                // instance, because dismiss or a newer showDialog replaces it.
                                if (instance !== this@ShareNoteDialog) return
                                updatePublishState(false)
                                dismiss()
                            }

                            // Failures are ignored: no toast appears and the dialog stays as it
                            // is.
                            override fun onFailure(code: Int, message: String?) {}
                        })
                    }
                    .setPositiveButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
            R.id.dialog_share_long_image -> {
                ConvertPictureTracker.trackClickPublicShareConvert(noteGuid)
                // Marks the entry as clicked for the account, so onCreate keeps the "new" badge
                // hidden next time; the badge is also hidden now.
                Global.accountManager().account.info().setShareLongImageClicked()
                val viewNew = findViewById<ImageView>(R.id.iv_share_long_image_new)!!
                viewNew.visibility = View.GONE
                // With no network it shows a toast and stops before the processing message or the
                // request.
                if (NetworkUtils.isNetworkUnavailable(context)) {
                    ToastUtils.makeToast(R.string.preview_long_image_check_network, 0).show()
                    return
                }
                showMessage(R.string.preview_long_image_processing)
                // The processing message appears first, then the pre-share request starts, then
                // the listener is told.
                PreShareManager.requestPreShare(noteGuid, isPublic, url)
                if (listener != null) listener!!.onLongImageShare()
            }
        }
    }

    /**
     * The order matters here. setContentView must come before any findViewById, and shareHandler
     * must exist before any button can be clicked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_dialog_share_note)
        //去掉图片分享入口
        findViewById<View>(R.id.dialog_share_image)!!.visibility = View.GONE
        //去掉举报入口
        findViewById<View>(R.id.dialog_share_report)!!.visibility = View.GONE
        shareHandler = ShareHandlerImpl(mActivity, this)
        // 65 dp converted to pixels and rounded. A density of 2.0 gives 130.5, truncated to 130; a
        // density of 1.5 gives 98.
        val width = (65 * mActivity!!.resources.displayMetrics.density + 0.5f).toInt()
        val ids = intArrayOf(
            R.id.dialog_share_wechat,
            R.id.dialog_share_moment,
            R.id.dialog_share_weibo,
            R.id.dialog_share_qq,
            R.id.dialog_share_qzone,
            R.id.dialog_share_link,
            R.id.dialog_share_stop
        )
        // Keys line up with ids at an offset of one: ids[i] reads items[i + 1]. For example,
        // ids[2] (weibo) reads "weibo" and ids[6] (stop) reads "stop".
        val items =
            arrayOf("image", "wechat", 
                "wechatmoments", 
                "weibo", 
                "qq", 
                "qzone", 
                "copylink", 
                "stop", "report")
        // Starts as an empty object, so an empty or unparsable shareItemsConfig leaves every
        // button as the layout sets it.
        var config = JSONObject()
        val strConfig =
            ConfigManager.getInstance().getValue<Any>("shareItemsConfig", "") as String
        if (!TextUtils.isEmpty(strConfig)) {
            try {
                config = JSONObject(strConfig)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        for (i in ids.indices) {
            val view = findViewById<TextView>(ids[i]) ?: continue
            // Only buttons with layout params are sized, wired and checked against config. A key
            // present in config shows the button only when its value equals the string "true". Any
            // other value, including a JSON boolean, hides it, and an absent key leaves the layout
            // visibility alone.
            if (view.layoutParams != null) {
                view.layoutParams.width = width
                view.setOnClickListener(this)
                //items 第一项 "image" 没有对应的按钮
                if (config.has(items[i + 1])) view.visibility =
                    if (config[items[i + 1]] == true.toString()) View.VISIBLE else View.GONE
            }
        }
        // These lookups use safe calls, so a layout without these views simply attaches no
        // listener.
        findViewById<View>(R.id.dialog_share_dismiss)?.setOnClickListener(this)
        findViewById<View>(R.id.share_to_homepage_layout)?.setOnClickListener(this)
        findViewById<View>(R.id.publish_note_decor_txt)?.setOnClickListener(this)
        //挂出长图分享入口
        val longImageView =
            findViewById<ConstraintLayout>(R.id.dialog_share_long_image)!!
        // The entry shows only when the caller enabled it. Its icon is fetched only when the
        // config URL is also non-empty.
        longImageView.visibility = if (longImageEnabled) View.VISIBLE else View.GONE
        findViewById<View>(R.id.dialog_share_long_image)!!.setOnClickListener(this)
        val configUrl =
            ConfigManager.getInstance().getValue<Any>("share_long_image_url", "") as String
        if (longImageEnabled && configUrl.isNotEmpty()) {
            Glide.with(context).asDrawable().load(configUrl)
                .into(LongImageTarget(this))
        }
        val accountInfo = Global.accountManager().account.info()
        // The "new" badge shows until the entry has been clicked once for this account.
        if (accountInfo.isShareLongImageClicked()) {
            val iv_share_long_image_new =
                findViewById<ImageView>(R.id.iv_share_long_image_new)!!
            iv_share_long_image_new.visibility = View.GONE
        } else {
            val iv_share_long_image_new =
                findViewById<ImageView>(R.id.iv_share_long_image_new)!!
            iv_share_long_image_new.visibility = View.VISIBLE
        }
        // Registering here lets shareBusEvent receive ShareBusBean posts.
        RxBus.getDefault().register(this)

        AnalyticsTracker.trackEvent("sharing", "public_share", "click_public_share", null)
        // PUBLIC_AND_PRIVATE shows the homepage row, the title and the container. PRIVATE_ONLY
        // hides just the homepage row. PUBLIC_ONLY keeps only the homepage row. Any other result
        // leaves the layout unchanged.
        when (ShareType.fromValue(shareType)) {
            ShareType.PUBLIC_AND_PRIVATE -> {
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.VISIBLE
            }
            ShareType.PRIVATE_ONLY -> {
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.GONE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.VISIBLE
            }
            ShareType.PUBLIC_ONLY -> {
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.GONE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Clears instance first, so callbacks that go through instance no longer reach this dialog. It
     * then notifies a ShareDialogListener before the base dismiss.
     */
    override fun dismiss() {
        instance = null
        (listener as? ShareDialogListener)?.onShareDialogDismissed()
        super.dismiss()
    }

    @RxBusSubscribe
    @Keep
    fun shareBusEvent(bean: ShareBusBean) {
        if (bean.isShareSuccess) dismiss()
    }

    companion object {
        /**
         * The dialog currently shown, set by showDialog and cleared by dismiss. The companion
         * functions and ExistsCallback reach the dialog through it, and it holds an Activity-bound
         * dialog in a static field.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: ShareNoteDialog? = null

        /** The guid of the note on screen, which the share dialog is about. */
        var currentNoteGuid: String? = null

        @JvmStatic
        fun setCurrentGuid(guid: String?) {
            currentNoteGuid = guid
        }

        /** Closes the share dialog, if one is showing. */
        @JvmStatic
        fun dismissDialog() {
            instance?.dismiss()
        }
        /**
         * Without a username it starts login and shows nothing. instance is set before show(), so
         * onCreate and any listener callbacks already see the new dialog. An exception while
         * building or showing is printed, and the method returns without applying withChat.
         */
        fun showDialog(
            activity: Activity, guid: String, url: String?,
            isPublic: Boolean, withChat: Boolean,
            type: Int, listener: ShareListener?, longImageEnabled: Boolean
        ) {
            try {
                val account = Global.accountManager().account.info()
                if (TextUtils.isEmpty(account.username)) {
                    LoginGate.startLogin(activity, "")
                    return
                }
                val dialog = ShareNoteDialog(
                    activity, guid,
                    url, isPublic, type, longImageEnabled
                )
                dialog.setListener(listener)
                instance = dialog
                instance!!.show()
                (listener as? ShareDialogListener)?.onShareDialogShown()
                // instance can be cleared during show or by the listener callback. The thrown
                // exception lands in the catch and ends the method there.
                if (instance == null) {
                    throw NullPointerException()
                }
            } catch (pe: Exception) {
                pe.printStackTrace()
                return
            }
            // Runs after show(), so it overrides whatever the share type set in onCreate: without
            // chat, the homepage row is always hidden.
            if (!withChat) {
                instance!!.findViewById<View>(R.id.share_to_homepage_layout)!!.visibility =
                    View.GONE
            }
        }

        /**
         * A null guid does nothing. The spinner runs only while a dialog is showing; otherwise
         * ExistsCallback receives a null view.
         */
        fun checkNoteExists(noteGuid: String?) {
            var authToken = ""
            try {
                authToken = Global.accountManager().account.info().authToken
            } catch (ignore: Exception) {
            }
            if (noteGuid == null) {
                return
            }
            var loading: ImageView? = null
            if (instance != null && instance!!.isShowing) {
                loading = instance!!.findViewById<ImageView>(R.id.everhub_state_loading)!!
                // Spins around a point 12 dp in from the view's top-left corner, one turn per 300
                // ms, and repeats until ExistsCallback clears the animation.
                val ra = RotateAnimation(
                    0f, 360f,
                    DisplayUtil.dpToPx(loading.context, 12f) * 1f,
                    DisplayUtil.dpToPx(loading.context, 12f) * 1f
                )
                ra.duration = 300
                ra.repeatCount = Animation.INFINITE
                loading.startAnimation(ra)
            }
            // A GET following the same auth rule as unpublish: the token is empty if the account
            // lookup threw.
            val builder: GetRequest =
                ErrorLogger.getInstance().get()
            builder.addHeader("auth", authToken)
            builder.addQueryParam("noteGuid", noteGuid)
            builder.setUrl(
                Global.accountManager().account.info().serviceUrl
                    .toString() + "/third/discovery/client/restful/public/blog-note/exists"
            )
            builder.enqueue(ExistsCallback(loading))
        }
    }
}
