package com.obnevio.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.Global
import com.obnevio.lightnote.R
import org.json.JSONObject

/**
 * The gate in front of what needs a signed-in account: it asks whether an account is signed in,
 * and opens the sign-in screen (landing, on its log-in page) for what needs one.
 */
object LoginGate {

    /** Told whether an account is signed in. */
    abstract class LoginGateCallback {
        abstract fun onLoggedIn()

        abstract fun onLoginRequired()
    }

    /** Told whether the signed-in account may share. */
    interface Callback {
        fun onGranted()

        fun onDenied()
    }

    /** Told the answer of a WeChat QR-code sign-in. */
    interface QrLoginCallback {
        fun onResult(value: JSONObject)

        fun onFailure(e: Exception)
    }

    private fun isLoggedIn(): Boolean = Global.accountManager().isLoggedIn()

    @JvmStatic
    fun checkLogin(target: Any?, callback: LoginGateCallback) {
        if (isLoggedIn()) callback.onLoggedIn() else callback.onLoginRequired()
    }

    @JvmStatic
    fun checkPermission(target: Any?, callback: Callback) {
        if (isLoggedIn()) callback.onGranted() else callback.onDenied()
    }

    /** The sign-in screen, landing on its log-in page; from names where the user came from. */
    @JvmStatic
    fun createIntent(context: Context, from: String?): Intent =
        Intent(context, LandingActivityV7::class.java)
            .putExtra("EXTRA_LAND_ON_LOGIN", true)
            .putExtra("from", from)

    @JvmStatic
    @JvmOverloads
    fun startLogin(context: Context?, from: String? = "") {
        context ?: return
        val intent = createIntent(context, from)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Asks first, then opens the sign-in screen. */
    @JvmStatic
    fun showLoginDialog(activity: Activity?) {
        activity ?: return
        AlertDialog.Builder(activity)
            .setMessage(R.string.login_gate_login_required)
            .setPositiveButton(R.string.login_gate_login) { _, _ -> startLogin(activity) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    @JvmStatic
    fun showPermissionDialog(activity: Activity?) = showMessage(activity, R.string.login_gate_no_permission)

    @JvmStatic
    fun showNotebookPermissionDialog(activity: Activity?) = showMessage(activity, R.string.login_gate_no_notebook_permission)

    @JvmStatic
    fun showQrLoginFailed(activity: Activity?) = showMessage(activity, R.string.login_gate_qr_login_failed)

    /**
     * WeChat's QR-code sign-in is a sign-in service that this build has no stand-in server for:
     * it answers that the session signed nobody in.
     */
    @JvmStatic
    fun checkQrCodeLogin(context: Context?, sessionId: String?, callback: QrLoginCallback) {
        callback.onResult(JSONObject())
    }

    private fun showMessage(activity: Activity?, message: Int) {
        activity ?: return
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }
}
