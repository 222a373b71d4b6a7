/*
 * These are caller-side helpers for single sign-on with the app under a fixed package name. They
 * check that the app is installed and declares support through a boolean resource. They also
 * launch its login screen with the request and icon, offer a store page for upgrading, and
 * register a receiver for the result broadcast. The state shared across calls is callBack and the
 * one stored receiver, so registerReceiver comes before getYxCode and unregisterReceiver follows
 * with the same context.
 */
package com.obnevio.ssologin

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.obnevio.ssologin.YxSsoConstant.BROADCAST_ACTION
import com.obnevio.ssologin.YxSsoConstant.RESULT_CODE_FAIL

object YxSsoLoginUtil {

    /**
     * The caller sets this. Within these helpers it is invoked only when registering the receiver
     * fails, and it then gets an empty failure result.
     */
    var callBack: YxSsoCallback? = null

    /**
     * This is kept so that unregisterReceiver can remove the instance registered last.
     */
    private var receiver: YxSsoLoginReceiver? = null

    /**
     * 判断目标app是否安装
     */
    fun isYxbjAppInstalled(context: Context): Boolean {
        try {
            // getPackageInfo throws NameNotFoundException when the package is missing, so reaching
            // the return means the package is installed.
            val packageInfo: PackageInfo = context.packageManager.getPackageInfo("com.obnevio", 0)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 判断目标app是否支持单点登录
     */
    fun isYxbjAppSupport(context: Context): Boolean {

        try {
            if (isYxbjAppInstalled(context)) {
                // The target app's resources are read through a package context. getIdentifier
                // returns 0 when support_sso_login doesn't exist, so an app without that resource
                // counts as unsupported.
                val resContext = context.createPackageContext("com.obnevio", Context.CONTEXT_IGNORE_SECURITY)
                val support = resContext.resources.getIdentifier("support_sso_login", "bool", resContext.packageName)
                return support > 0 && resContext.resources.getBoolean(support)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    /**
     * This starts the target's sign-on screen through an implicit intent. The intent carries the
     * request fields and this activity's own intent, from which the login screen takes the
     * caller's package. The method returns false if anything throws, for example
     * ActivityNotFoundException when nothing handles the intent.
     */
    fun getYxCode(
        context: Activity,
        consumerKey: String,
        appName: String,
        appDesc: String,
        authIcon: Int
    ): Boolean {
        return try {
            val intent = Intent("com.obnevio.action.SSO_LOGIN", Uri.parse("obnevio://ssologin"))
            intent.putExtra(YxSsoConstant.APP_NAME, appName)
            intent.putExtra(YxSsoConstant.APP_DESC, appDesc)
            intent.putExtra(YxSsoConstant.CONSUMER_KEY, consumerKey)
            intent.putExtra(YxSsoConstant.APP_INTENT, context.intent)
            // decodeResource returns null for a resource it can't decode. In that case no icon
            // extra is sent, and the login screen shows its layout image.
            val bitmap = BitmapFactory.decodeResource(context.resources, authIcon)
            bitmap?.let {
                val bundle = Bundle()
                // The icon is handed over as a binder so it does not travel inside the intent extras
                bundle.putBinder(YxSsoConstant.APP_ICON, object : ITransportBitmap.Stub() {
                    override fun getBitmap(): Bitmap = bitmap
                })
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
            true
        } catch (e: Throwable) {
            false
        }
    }


    /**
     * The button opens the target's page in a store app. If starting that fails, it falls back to
     * a web download page chosen in a browser.
     */
    fun showUpgradeDialog(context: Context, @StringRes buttonText: Int, @StringRes title: Int, @StringRes message: Int) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(buttonText) { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val dialogContext = (dialog as AlertDialog).context
                        try {
                            val intent1 = Intent("android.intent.action.VIEW")
                            intent1.data = Uri.parse("market://details?id=" + "com.obnevio")
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            dialogContext.startActivity(intent1)
                        } catch (e: Exception) {
                            launchWebToDownloadApp(dialogContext, "com.obnevio")
                        }
                    }
                    else -> {}
                }
            }
            .create()
            .show()
    }

    /**
     * An empty package name does nothing, and any failure to launch the chooser is ignored.
     */
    private fun launchWebToDownloadApp(context: Context, packageName: String) {
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        try {
            val url = "https://a.app.qq.com/o/simple.jsp?pkgname=" + packageName
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(url)
            }
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
        } catch (e: Exception) {

        }
    }

    /**
     * A fresh receiver is stored and registered for the result action. If registration throws,
     * callBack gets an empty failure result right away.
     */
    fun registerReceiver(context: Context) {
        try {
            val filter = IntentFilter()
            filter.addAction(BROADCAST_ACTION)
            receiver = YxSsoLoginReceiver()
            context.registerReceiver(receiver, filter)
        }catch (e: Throwable) {
            callBack?.callback("", RESULT_CODE_FAIL)
        }
    }

    /**
     * Only the stored receiver is unregistered, and the field is then cleared, so a repeat call
     * does nothing. If unregistering throws, the field stays set.
     */
    fun unregisterReceiver(context: Context) {
        try {
            receiver?.run {
                context.unregisterReceiver(this)
            }
            receiver = null
        } catch (e: Throwable) {

        }
    }


}
