/*
 * This screen asks the signed-in user to authorize a requesting app and returns a session code to
 * it by broadcast. Request details (key, name, description, caller intent and icon binder) are
 * read from the launching intent into fields before the views are filled from them. The authorize
 * button asks the view model for a code. The LiveData result then either broadcasts the code and
 * closes the screen, or shows a failure toast. Back, cancel and close all broadcast a cancel
 * result.
 */
package com.obnevio.ssologin

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.ENActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.ssologin.YxSsoConstant.BROADCAST_ACTION
import com.obnevio.ssologin.YxSsoConstant.RESULT_CODE
import com.obnevio.ssologin.YxSsoConstant.RESULT_CODE_CANCEL
import com.obnevio.ssologin.YxSsoConstant.RESULT_CODE_FAIL
import com.obnevio.ssologin.YxSsoConstant.RESULT_CODE_SUCCESS
import com.obnevio.ssologin.YxSsoConstant.RESULT_DATA
import com.obnevio.ssologin.YxSsoConstant.RESULT_PACKAGE
import app.device.LogcatLogger
import android.util.Log

class YxSsoLoginActivity : ENActivity() {

    /**
     * The view model is scoped to this activity, and its mCodeData carries the answers to getCode
     * requests made from the authorize button.
     */
    private val viewModel: YxSsoViewModel by viewModels()

    private var consumerKey = ""
    private var appName = ""
    private var appDesc = ""
    private var appIcon: Bitmap? = null
    private var appPackage = ""
    private var appIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sso_login)
        AnalyticsTracker.trackEvent("sso_login", "show_sso", "sso_Fast_login", null)
        initData()
        initView()
        // A user who is not signed in is sent to login, and this screen's intent is handed along
        // to it.
        if (!Global.accountManager().account.isSignedIn) {
            NetworkUtils.startLogin(this, 0 ,false, this.intent, true)
        } else {
            // If the user is signed in but the account info is not logged in, the authorize button
            // is disabled and a non-cancelable dialog appears whose only action closes the screen.
            if (!Global.accountManager().account.info().isLoggedIn) {
                findViewById<LinearLayout>(R.id.btn_auth).isClickable = false
                showEnDialog()
            }
        }

        // This runs for each code response and undoes the button and progress state set by the
        // click handler. A success with a null or empty code is still reported to the caller, as a
        // failure, and the screen closes. An unsuccessful response keeps the screen open with the
        // button usable again.
        viewModel.mCodeData.observe(this, { response ->
            findViewById<LinearLayout>(R.id.btn_auth).isClickable = true
            findViewById<LinearLayout>(R.id.progress_bar).visibility = View.GONE
            if (response.success) {
                if (response.data.isNullOrEmpty()) sendBroadcast(
                    "",
                    RESULT_CODE_FAIL
                ) else sendBroadcast(response.data ?: "", RESULT_CODE_SUCCESS)
                finish()
            } else {
                ToastUtils.showToastText(getString(R.string.auth_login_authorized_fail), 1)
            }
        })
    }

    /**
     * The stored intent is replaced and the request fields are reread, so later code requests and
     * broadcasts use the new caller's key and package.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        initData()
    }

    /**
     * Missing strings become empty. The caller's package comes from the component of the caller's
     * own intent, and it keeps its earlier value when that intent is absent. Any error is logged
     * and leaves the fields that follow it unchanged.
     */
    private fun initData() {
        try {
            consumerKey = intent.getStringExtra(YxSsoConstant.CONSUMER_KEY) ?: ""
            appName = intent.getStringExtra(YxSsoConstant.APP_NAME) ?: ""
            appDesc = intent.getStringExtra(YxSsoConstant.APP_DESC) ?: ""
            appIntent = intent.getParcelableExtra(YxSsoConstant.APP_INTENT)
            appIntent?.let {
                appPackage = it.component?.packageName?:""
            }
            intent.extras?.run {
                if (containsKey(YxSsoConstant.APP_ICON)) {
                    // The icon arrives as a binder, not as a bitmap extra, so the bitmap is
                    // fetched through the ITransportBitmap interface wrapped around that binder.
                    val appIconInterface =
                        ITransportBitmap.Stub.asInterface(intent.extras?.getBinder(YxSsoConstant.APP_ICON))
                    appIcon = appIconInterface.bitmap
                }
            }
        } catch (e: Throwable) {
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, null, "YxSsoLoginActivity" + " initData error :$e")
            }
        }
    }

    private fun initView() {

        findViewById<LinearLayout>(R.id.btn_auth).setOnClickListener {
            AnalyticsTracker.trackEvent("sso_login", "click_confirm", "sso_Fast_login", null)
            if (!Global.accountManager().account.isSignedIn) {
                NetworkUtils.startLogin(this, 0 ,false, this.intent, true)
            } else {

                // 第三方授权 不支持en账号
                if (!Global.accountManager().account.info().isLoggedIn) {
                    return@setOnClickListener
                } else {
                    // The button stays unclickable and the progress bar stays visible until the
                    // mCodeData observer runs.
                    viewModel.getCode(consumerKey)
                    it.isClickable = false
                    findViewById<LinearLayout>(R.id.progress_bar).visibility = View.VISIBLE
                }

            }


        }

        // Cancel and close both go through onBackPressed, so they also broadcast a cancel result.
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            onBackPressed()
        }

        // Errors here are only logged. The logo view keeps its layout image when no bitmap was
        // received.
        try {
            findViewById<TextView>(R.id.tv_app_name).run {
                text = getString(R.string.auth_login_associated, appName)
            }
            findViewById<TextView>(R.id.tv_app_desc).run {
                text = appDesc
            }
            if (appIcon != null) {
                findViewById<ImageView>(R.id.iv_logo).run {
                    setImageBitmap(appIcon)
                }
            }
        } catch (e: Throwable) {
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, null, "YxSsoLoginActivity" + " initView error :$e")
            }
        }
    }

    /**
     * The result carries the caller's package as an extra. When that package is known, the
     * broadcast is limited to it; otherwise any receiver registered for the action can get it.
     */
    private fun sendBroadcast(data: String, code: Int) {

        try {
            val intent = Intent(BROADCAST_ACTION).apply {
                putExtra(RESULT_DATA, data)
                putExtra(RESULT_CODE, code)
                putExtra(RESULT_PACKAGE, appPackage)
                if (appPackage.isNotEmpty()) setPackage(appPackage)
            }
            sendBroadcast(intent)
        } catch (e: Throwable) {
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, null, "YxSsoLoginActivity" + " sendBroadcast error :$e")
            }
        }
    }

    /**
     * This dialog can't be cancelled, so its confirm button is the only way out, and it closes the
     * screen without sending a result broadcast.
     */
    private fun showEnDialog() {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.auth_login_en_account)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                dialog.dismiss()
                this@YxSsoLoginActivity.finish()
            }
            .create()
            .show()
    }

    /**
     * A cancel result with empty data is sent after the default back handling has begun closing
     * the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        sendBroadcast("", RESULT_CODE_CANCEL)
        AnalyticsTracker.trackEvent("sso_login", "click_cancel", "sso_Fast_login", null)
    }
}
