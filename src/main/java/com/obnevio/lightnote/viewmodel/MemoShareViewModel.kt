/*
 * Backs a memo-sharing screen. It draws a QR code with a logo in the middle into an ImageView,
 * asks the repository whether the memo under the stored share key can be shared, loads the public
 * profile and user stats into LiveData, and passes a saved image to ShareManager. Each operation
 * launches on viewModelScope, does its blocking work inside withContext(Dispatchers.IO), and then
 * updates views or LiveData back in the launching context. setShareKey has to run before
 * getCanShareStatus, because the key is read as it stands when that call is made.
 */
package com.obnevio.lightnote.viewmodel

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.share.ShareManager
import app.util.AppUtils
import com.evernote.share.model.ShareInfo
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.UserStats
import com.obnevio.lightnote.repository.MainMemoRepository
import com.obnevio.lightnote.response.SharePublicUserProfile
import com.obnevio.lightnote.widget.calendar.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.Result
import share.ShareTarget

class MemoShareViewModel : ViewModel() {
    private val repository: MainMemoRepository by lazy {
        MainMemoRepository()
    }
    /**
     * Holds the result code that getCanShareStatus posts. Until that call completes it keeps its
     * initial value.
     */
    internal val shareStatus: MutableLiveData<Int> = MutableLiveData(20008)
    /**
     * UserProfile
     */
    internal var userStats: MutableLiveData<UserStats> = MutableLiveData<UserStats>()
    internal var publicProfile: MutableLiveData<SharePublicUserProfile> =
        MutableLiveData<SharePublicUserProfile>()

    internal var shareKey: String = ""

    /**
     * Encodes a fixed URL as a 60dp square QR matrix using UTF-8, error correction level Q and a
     * one-module margin. It turns the matrix into pixels, then draws the logo scaled to a square
     * centred on the code. For example, at 3px per dp the code is 180px, so the logo is 36px and
     * is drawn at (180 - 36) / 2 = 72 on both axes.
     */
    fun bindQRImage(view: ImageView, logo: Bitmap) {
        viewModelScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                val size_width: Int = 60.dpToPx()
                val size_height: Int = 60.dpToPx()
                val qr_code_logo: Bitmap = logo
                var logoBitmap: Bitmap? = null
                val hst = HashMap<EncodeHintType, Any>()
                hst[EncodeHintType.CHARACTER_SET] = "utf-8"
                hst[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.Q
                hst[EncodeHintType.MARGIN] = 1
                //生成二维码
                val writer = QRCodeWriter()
                var b: BitMatrix? = null
                var qr_code: Bitmap? = null
                try {
                    b = writer.encode(
                        "https://www.notes.example/product/app/",
                        BarcodeFormat.QR_CODE, size_width, size_height, hst
                    )
                    // Pixels go in row-major order, at index y * width + x. This matches the
                    // stride of size_width that setPixels receives below.
                    val pixels = IntArray(size_width * size_height)
                    for (y in 0 until size_height) {
                        for (x in 0 until size_width) {
                            if (b!![x, y]) {
                                pixels[y * size_width + x] = Color.BLACK
                            } else {
                                pixels[y * size_width + x] = Color.WHITE
                            }
                        }
                    }
                    qr_code = Bitmap.createBitmap(size_width, size_height, Bitmap.Config.ARGB_8888)
                    qr_code.setPixels(pixels, 0, size_width, 0, 0, size_width, size_height)
                } catch (e: WriterException) {
                    e.printStackTrace()
                }
                if (qr_code != null) {
                    // A bitmap created with a width, height and config is mutable, so a Canvas can
                    // draw on it. The QR image is copied into it first, and the logo is drawn on
                    // top.
                    logoBitmap = Bitmap.createBitmap(
                        qr_code.width,
                        qr_code.height, qr_code.config
                    )
                    val canvas = Canvas(logoBitmap)
                    canvas.drawBitmap(qr_code, 0f, 0f, null)
                    //根据原图缩放
                    var IMAGE_HALFWIDTH = qr_code.width / 5
                    val IMAGE_HALFHEIGHT = qr_code.height / 5
                    // Uses the smaller fifth of the two sides so the square logo fits on both
                    // axes.
                    if (IMAGE_HALFWIDTH > IMAGE_HALFHEIGHT) {
                        IMAGE_HALFWIDTH = IMAGE_HALFHEIGHT
                    }
                    val zoom =
                        Bitmap.createScaledBitmap(qr_code_logo, IMAGE_HALFWIDTH, IMAGE_HALFWIDTH, false)
                    canvas.drawBitmap(
                        zoom, (qr_code.width - IMAGE_HALFWIDTH) / 2.0f,
                        (qr_code.height - IMAGE_HALFWIDTH) / 2.0f, null
                    )
                }
                logoBitmap
            }
            // This runs after withContext returns, in the launching context, which is where the
            // ImageView is touched.
            view.setImageBitmap(bitmap)
        }
    }

    fun getCanShareStatus() {
        viewModelScope.launch {
            val data = withContext(Dispatchers.IO) {
                repository.getMemoCanShare(getShareKey())
            }
            if (data.isSuccess()) {
                AppUtils.logInfo("可分享")
            }
            // Posts the response code whether or not the call succeeded, so observers see the raw
            // code either way.
            shareStatus.postValue(data.code)
            AppUtils.logInfo("MemoShareViewModel_ getCanShareStatus: ${data.isSuccess()}")
        }
    }

    fun getShareKey(): String {
        return shareKey
    }

    fun getShareStatus(): MutableLiveData<Int> {
        return shareStatus
    }

    fun getSharePublicProfile() {
        viewModelScope.launch {
            val data = withContext(Dispatchers.IO) {
                // The account lookup runs inside the IO block, together with the profile request
                // that depends on its account type.
                val accountInfo = Global.accountManager().account.info()
                repository.getSharePublicProfile(accountInfo.accountType)
            }
            // Publishes the response payload directly, without a success check.
            getPublicProfile().value = data.data
        }
    }

    fun getPublicProfile(): MutableLiveData<SharePublicUserProfile> {
        return publicProfile
    }

    fun getUserStats() {
        viewModelScope.launch {
            // The result of the IO call is the subject of the when, so each Result case is handled
            // once the call returns.
            when (val stats = withContext(Dispatchers.IO) {
                repository.getUserStats()
            }) {
                is Result.Success -> {
                    getUserStatsData().value = stats.value
                }
                is Result.Failure -> {
                    AppUtils.logInfo("MemoShareViewModel_${stats.exception.message}")
                    // On failure it publishes a default UserStats, so observers still receive a
                    // value.
                    getUserStatsData().value = UserStats()
                }
            }
        }
    }

    fun getUserStatsData(): MutableLiveData<UserStats> {
        return userStats
    }

    fun setShareKey(shareKey: String) {
        this.shareKey = shareKey
    }

    fun shareToWeChat(activity: Activity, bitmap: Bitmap, shareChannel: ShareTarget) {
        viewModelScope.launch {
            // Writes the bitmap to a file named share_image off the main thread. Only the file's
            // absolute path is passed on to the share request.
            val path =  withContext(Dispatchers.IO) {
                FileUtils.saveBitmap(
                    activity,
                    "share_image",
                    bitmap
                ).absolutePath
            }
            val shareInfo = ShareInfo()
            shareInfo.summary =
                activity.getString(R.string.long_image_share_weibo_content)
            shareInfo.imageLocalPath = path
            // Marks the share as an image message, so the channel takes imageLocalPath together
            // with the summary text.
            shareInfo.setMsgTypeToImg()
            ShareManager.getInstance().share(
                activity,
                shareChannel,
                shareInfo
            )
        }
    }
}
