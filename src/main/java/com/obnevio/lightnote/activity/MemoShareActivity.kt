/*
 * Shows a preview of a memo as a share card, lets the user hide parts of it, and exports the card
 * as an image to a WeChat target, the gallery or the system share sheet. onCreate reads the memo
 * guid, gives it to shareViewModel, attaches observers and then starts the loads they listen to.
 * Every export goes through checkShareAvailable, which reads the last share status code. The two
 * storage exports check the storage permission and, when it is missing, record 100 (save) or 101
 * (share) in pendingPermissionRequest; onRequestPermissionsResult reads that code to resume the
 * action and then clears it. All exports render memo_share_layout as it currently looks, so parts
 * hidden by the checkboxes are left out of the image.
 */
package com.obnevio.lightnote.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.legacy.widget.Space
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.util.ActivityHelper
import com.evernote.util.ToastUtils
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.dialog.ShareFailDialog
import com.obnevio.lightnote.util.StatusBarUtils
import com.obnevio.lightnote.viewmodel.MemoImgTextDetailVM
import com.obnevio.lightnote.viewmodel.MemoShareViewModel
import app.util.AppUtils
import share.ShareTarget
import app.device.LogcatLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.util.Log

/**
 * preview page . can save to native & share to wechat
 */
class MemoShareActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private val shareViewModel: MemoShareViewModel by viewModels()

    private val memoImgTextViewModel: MemoImgTextDetailVM by viewModels()

    /**
     * Produces text such as "yyyy/MM/dd HH:mm" in the device locale and is built only on first
     * use.
     */
    internal val dateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window
        // requestFeature must run before any content is added to the window, so it comes before
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo_share)

        // The translucent flags are cleared and the bars set to transparent color 0, with
        // layout-fullscreen flags, so the card background draws behind the status and navigation
        // bars.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = 0
        window.navigationBarColor = 0
        StatusBarUtils.setDarkStatusBar(this)

        if (intent == null) {
            ToastUtils.showToast(R.string.memo_share_load_note_fail)
            finish()
        } else {
            val keyGuid = intent.getStringExtra("key_memo_guid")
            // A null or empty guid is treated the same as a missing intent: a load-failure toast,
            // then finish.
            if (keyGuid.isNullOrEmpty()) {
                ToastUtils.showToast(R.string.memo_share_load_note_fail)
                finish()
            } else {
                shareViewModel.setShareKey(keyGuid)
            }
        }
        findViewById<LinearLayout>(R.id.ll_share_to_wechat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_to_wechat_friends).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_to_save).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_to_more).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share_cancel).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.cl_share_root_view).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share_bg).setOnClickListener(this)
        findViewById<Space>(R.id.space_touch).setOnClickListener(this)
        // Giving this container a listener makes it clickable, so taps inside it are consumed and
        // never reach the root view, whose click closes the screen.
        findViewById<LinearLayout>(R.id.ll_hide_layout).setOnClickListener(this)
        findViewById<AppCompatCheckBox>(R.id.cb_hide_avatar_nickname).setOnCheckedChangeListener(this)
        findViewById<AppCompatCheckBox>(R.id.cb_hide_statistics).setOnCheckedChangeListener(this)
        findViewById<AppCompatCheckBox>(R.id.cb_hide_qrcode).setOnCheckedChangeListener(this)

        // Observers are attached first, and the fetches below then fill the LiveData they watch.
        memoImgTextViewModel.memoRelationLiveData.observe(this, ShareMemoRelationObserver(this))
        shareViewModel.getUserStatsData().observe(this, ShareUserStatsObserver(this))
        shareViewModel.getPublicProfile().observe(this, ShareProfileObserver(this))
        memoImgTextViewModel.fetchMemoRelationAndContent(shareViewModel.getShareKey())
        shareViewModel.getUserStats()
        shareViewModel.getSharePublicProfile()
        shareViewModel.bindQRImage(findViewById(R.id.iv_qrcode), BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_logo))
        // checkShareAvailable reads getShareStatus().value synchronously; while that value is
        // still null, any export tap falls to the else branch and shows the server-error toast.
        shareViewModel.getCanShareStatus()
    }

    /**
     * The card is rendered on the calling (main) thread before being handed to the view model with
     * the chosen target; the log records the total time in milliseconds.
     */
    private fun shareToPlatform(platform: ShareTarget) {
        val start = System.currentTimeMillis()
        val bitmap = generateBitmap()
        shareViewModel.shareToWeChat(this, bitmap, platform)

        AppUtils.logInfo("shareToWeChat cost time = ${System.currentTimeMillis() - start}")
    }

    /**
     * The bitmap takes the layout's current laid-out size, so this only works after layout; a zero
     * width or height makes Bitmap.createBitmap throw. RGB_565 uses 2 bytes per pixel and has no
     * alpha, so a 1080×2000 card takes about 4.3 MB.
     */
    private fun generateBitmap(): Bitmap {
        val start = System.currentTimeMillis()
        val shareLayout = findViewById<LinearLayout>(R.id.memo_share_layout)
        //生成图片
        val bitmap = Bitmap.createBitmap(
            findViewById<LinearLayout>(R.id.memo_share_layout).width,
            findViewById<LinearLayout>(R.id.memo_share_layout).height,
            Bitmap.Config.RGB_565
        )

        //画布
        val canvas = Canvas(bitmap)
        // RGB_565 has no transparency, so the share background color is painted first and shows
        // wherever the layout itself draws nothing.
        canvas.drawColor(ContextCompat.getColor(this,R.color.light_note_share_bg))
        //重要 将要保存的图片生成到canvas
        shareLayout.draw(canvas)

        AppUtils.logInfo("generateBitmap cost time = ${System.currentTimeMillis() - start}")
        return bitmap
    }


    /**
     * The image title and description are both the app name followed by a 14-digit yyyyMMddHHmmss
     * timestamp. MediaStore insertImage returns the new content URI as a string, or null when the
     * insert fails.
     */
    fun saveBitmapToMedia(): String? {
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val date = dateFormat.format(Date())
        val imgName = getString(R.string.app_name) + date
        val bitmap = generateBitmap()
        return MediaStore.Images.Media.insertImage(
            contentResolver,
            bitmap, imgName, imgName
        )
    }

    /**
     * @return true if share status is available
     */
    fun checkShareAvailable(): Boolean {
        // 20000 allows sharing. 20019 and 20007 close every open MemoImgTextNotePreviewActivity
        // and show ShareFailDialog. 20008 shows the reviewing toast. Any other value, including
        // null, shows the server-error toast. Only 20000 returns true.
        return when (shareViewModel.getShareStatus().value) {
            20000 -> true
            20019, 20007 -> {
                // findActivities may return null; the safe call then skips the loop.
                ActivityHelper.findActivities(MemoImgTextNotePreviewActivity::class.java)?.also {
                    for (activity in it) {
                        activity.finish()
                    }
                }
                ShareFailDialog(this).show()
                false
            }
            20008 -> {
                ToastUtils.showToast(R.string.memo_share_reviewing)
                false
            }
            else -> {
                ToastUtils.showToast(R.string.memo_share_server_error)
                false
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_share_to_wechat,
            -> if (checkShareAvailable()) shareToPlatform(ShareTarget.WECHAT)
            R.id.ll_share_to_wechat_friends,
            -> if (checkShareAvailable()) shareToPlatform(ShareTarget.MOMENTS)

            R.id.ll_share_to_save -> {
                if (!checkShareAvailable()) return
                val storagePermission = Permission.STORAGE
                if (PermissionManager.getInstance().hasPermission(storagePermission)) {
                    // The toast reports success when insertImage returned a URI and failure when
                    // it returned null.
                    ToastUtils.makeToast(if (saveBitmapToMedia() != null) R.string.preview_long_image_picture_saved else R.string.memo_gallery_save_failed, 0).show()
                } else {
                    // Code 100 marks the gallery save so the permission callback can resume it.
                    pendingPermissionRequest = 100
                    PermissionManager.getInstance().requestPermission(storagePermission, this)
                }
            }
            R.id.ll_share_to_more -> {
                if (!checkShareAvailable()) return
                shareImageViaIntent()
            }
            // Cancel and taps on the background areas around the card all close the screen.
            R.id.tv_share_cancel,
            R.id.cl_share_root_view,
            R.id.iv_share_bg,
            R.id.space_touch,
            -> finish()
            else -> {

            }
        }

    }

    /**
     * Hiding uses GONE, which also removes the space the views took up, so the card and any image
     * rendered from it become shorter. Showing restores both views of each pair.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.cb_hide_avatar_nickname -> {
                if (isChecked) {
                    findViewById<LinearLayout>(R.id.ll_avatar_layout).visibility = View.GONE
                    findViewById<View>(R.id.view_avatar_bottom_line).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_avatar_layout).visibility = View.VISIBLE
                    findViewById<View>(R.id.view_avatar_bottom_line).visibility = View.VISIBLE
                }
            }
            R.id.cb_hide_statistics -> {
                if (isChecked) {
                    findViewById<View>(R.id.view_statistics_top_line).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_statistics_layout).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.view_statistics_top_line).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.fl_statistics_layout).visibility = View.VISIBLE
                }
            }
            R.id.cb_hide_qrcode -> {
                findViewById<ImageView>(R.id.iv_qrcode).visibility = if (!isChecked) View.VISIBLE else View.GONE
            }
        }
    }

    private fun shareImageViaIntent() {
        val storagePermission = Permission.STORAGE
        if (PermissionManager.getInstance().hasPermission(storagePermission)) {
            val imagePath: String? = saveBitmapToMedia()
            if (imagePath == null) {
                ToastUtils.showToast(R.string.share_failed)
                return
            }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath)) // 设置来源
            shareIntent.type = "image/*" // 设置要分享的文件类型为图像类型
            // A chooser is always shown, so the user picks the receiving app each time.
            val chooserIntent = Intent.createChooser(shareIntent, "分享到") // 不手动指定时出现选择框来选择要使用哪个 App 分享
            startActivity(chooserIntent)

        } else {
            // Code 101 marks the share-sheet export so the permission callback can resume it.
            pendingPermissionRequest = 101
            PermissionManager.getInstance().requestPermission(storagePermission, this)
        }
    }

    /**
     * Holds 0 when no export is waiting, 100 for a pending gallery save and 101 for a pending
     * share-sheet export.
     */
    private var pendingPermissionRequest = 0
    // Handle permission result
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The result is read only for the storage permission. A null result is only logged at
        // error level, and the pending action is then dropped by the reset below.
        val grantResult = PermissionManager.getInstance().handlePermissionResult(Permission.STORAGE, permissions, grantResults)
        if (grantResult == null) {
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, null, "grantResult is null")
            }
        } else {
            when (grantResult) {
                PermissionManager.PermissionResult.GRANTED -> {
                    // Only a grant resumes the recorded action. DENIED and EXPLAIN open the
                    // matching storage explanation screen instead.
                    when (pendingPermissionRequest) {
                        100 -> saveBitmapToMedia()
                        101 -> shareImageViaIntent()
                    }
                }
                PermissionManager.PermissionResult.DENIED -> {
                    PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
                }
                PermissionManager.PermissionResult.EXPLAIN -> {
                    PermissionExplanationActivity.showExplanation(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
                }
                else -> {

                }
            }
        }
        // The code is cleared after every result, granted or not, so a later permission result
        // cannot replay an old export.
        pendingPermissionRequest = 0
    }

    companion object {
        /** Opens the share card of the memo with this guid. */
        @JvmStatic
        fun start(context: Context, guid: String) {
            // The guid goes in the "key_memo_guid" extra, the key onCreate reads.
            context.startActivity(Intent(context, MemoShareActivity::class.java).putExtra("key_memo_guid", guid))
        }
    }
}
