/*
 * Shows a dialog for a rendered long image that lets the user send it to a share target, save it
 * to the device gallery, or ask the server to stop sharing a note. Each bitmap comes from the
 * bitmapProvider lambda, which gets the chosen ShareTarget (null for a local save) and returns a
 * Single. The dialog subscribes and either passes a ShareInfo to ShareManager or inserts the image
 * into MediaStore. It registers with RxBus in onCreate and unregisters in dismiss, so
 * shareBusEvent is only called while it is shown. The stop button posts a request whose response
 * is handled by StopSharingCallback.
 */
package com.evernote.ui.long_image.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.share.model.ShareInfo
import com.evernote.ui.long_image.ConvertPictureTracker
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.bean.ShareBusBean
import com.obnevio.share.dialog.ShareBaseDialog
import bus.RxBus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.device.LogcatLogger
import app.network.timeout.ErrorLogger
import io.reactivex.Single
import share.ShareTarget
import app.share.ShareManager
import app.gate.UserAgentInterceptor
import android.util.Log

class ShareLongImageDialog(
        val activity: Activity,
        private val bitmapProvider: (target: ShareTarget?) -> Single<Bitmap>,
        private val trackingSource: String,
        private val trackingType: String,
        private val guid: String
) : ShareBaseDialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_long_image)
        findViewById<TextView>(R.id.dialog_share_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_moment).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_weibo).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_qzone).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_qq).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_save_album).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_dismiss).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_share_stop).setOnClickListener(this)

        // Registering here lets shareBusEvent receive ShareBusBean events; without it a reported
        // share success would not close the dialog or the activity.
        RxBus.getInstance().register(this)
    }

    override fun dismiss() {
        super.dismiss()
        // Unregistering runs on every dismiss path, including the ones in saveImageToAlbum and
        // shareBusEvent, so the bus stops calling a closed dialog.
        RxBus.getInstance().unregister(this)
    }

    /**
     * onClick calls this only once STORAGE permission is held. The title is the app name followed
     * by a yyyyMMddHHmmss stamp, so two saves in the same second get the same title.
     */
    fun saveImageToAlbum() {
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val time = dateFormat.format(Date())
        val appName = activity.getString(R.string.app_name)
        val filename = "$appName$time"
        // A null target asks the provider for a bitmap meant for the gallery. On error the dialog
        // only logs and stays open.
        bitmapProvider(null).subscribe({ bitmap ->
            val contentResolver = activity.contentResolver
            MediaStore.Images.Media.insertImage(contentResolver, bitmap, filename, filename)
            ToastUtils.makeToast(R.string.preview_long_image_picture_saved, Toast.LENGTH_SHORT).show()
            dismiss()
        }, { LogcatLogger.log(Log.ERROR, null, it, null) })
    }

    override fun onClick(v: View?) {
        // The five social buttons each log a tracking event and yield a target; any other view id
        // yields null and is handled in the else branch.
        val shareTarget = when (v?.id) {
            R.id.dialog_share_wechat -> {
                ConvertPictureTracker.trackEvent("click_picture_share_wechat", trackingSource, trackingType, guid)
                ShareTarget.WECHAT
            }
            R.id.dialog_share_moment -> {
                ConvertPictureTracker.trackEvent("click_picture_share_moments", trackingSource, trackingType, guid)
                ShareTarget.MOMENTS
            }
            R.id.dialog_share_weibo -> {
                ConvertPictureTracker.trackEvent("click_picture_share_weibo", trackingSource, trackingType, guid)
                ShareTarget.WEIBO
            }
            R.id.dialog_share_qzone -> {
                ConvertPictureTracker.trackEvent("click_picture_share_QZone", trackingSource, trackingType, guid)
                ShareTarget.QQ
            }
            R.id.dialog_share_qq -> {
                ConvertPictureTracker.trackEvent("click_picture_share_QQ", trackingSource, trackingType, guid)
                ShareTarget.QQ
            }
            else -> null
        }
        if (shareTarget != null) {
            // The dialog is not dismissed here; it closes only when a ShareBusBean reporting
            // success arrives on the bus.
            bitmapProvider(shareTarget).subscribe({ bitmap ->
                ShareManager.getInstance().share(activity, shareTarget, buildShareInfo(bitmap))
            }, { LogcatLogger.log(Log.ERROR, null, it, null) })
        } else {
            when (v?.id) {
                R.id.dialog_save_album -> {
                    ConvertPictureTracker.trackEvent("click_picture_share_local", trackingSource, trackingType, guid)
                    val permissionManager = PermissionManager.getInstance()
                    // Without the permission this branch only requests it, and nothing is saved on
                    // this tap.
                    if (permissionManager.hasPermission(Permission.STORAGE)) {
                        saveImageToAlbum()
                    } else {
                        permissionManager.requestPermission(Permission.STORAGE, activity)
                    }
                }
                R.id.dialog_share_dismiss -> dismiss()
                R.id.dialog_share_stop -> {
                    ConvertPictureTracker.trackClickPictureShareStop(guid)
                    // The request goes to the account's service URL plus the stop path, with guid,
                    // timestamp, token and user agent as query parameters; StopSharingCallback
                    // shows the result.
                    val timeStamp = System.currentTimeMillis().toString()
                    val builder = ErrorLogger.getInstance().createPostRequest()
                    builder.setUrl(Global.accountManager().account.info().serviceUrl + "/third/share/note/stopSharing")
                    builder.addQueryParam("guid", guid)
                    builder.addQueryParam("timeStamp", timeStamp)
                    builder.addQueryParam("token", "")
                    builder.addQueryParam("userAgent", UserAgentInterceptor.buildUserAgent())
                    builder.setTag(ShareLongImageDialog::class.java)
                    builder.enqueue(StopSharingCallback(this))
                }
            }
        }
    }

    /**
     * The bitmap is written to the fixed file share_long_image.png in the app's external files
     * directory, replacing it on each share. A null bitmap leaves imageLocalPath null.
     */
    private fun buildShareInfo(bitmap: Bitmap?): ShareInfo {
        val context: Context = activity
        return ShareInfo().apply {
            summary = context.getString(R.string.long_image_share_weibo_content)
            imageLocalPath = bitmap?.let {
                File(context.getExternalFilesDir(null), "share_long_image.png").apply {
                    FileUtils.saveBitmap(bitmap, this)
                }
            }?.absolutePath
            setMsgTypeToImg()
        }
    }

    @RxBusSubscribe
    @Keep
    fun shareBusEvent(bean: ShareBusBean) {
        // Only success events act: the dialog is dismissed and the hosting activity finished.
        // Failure events leave both open.
        if (bean.isShareSuccess) {
            dismiss()
            activity.finish()
        }
    }
}
