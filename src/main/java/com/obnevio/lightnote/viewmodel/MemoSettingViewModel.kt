/*
 * Lets a user change their nickname and avatar image and loads their membership info, reporting
 * progress to observers through LiveData fields. Avatar changes run in three stages:
 * loadAvatarFromUri decodes and crops the picked image on a thread pool, then uploadAvatar posts
 * it as a multipart request whose response goes to AlipayCheckListener, and updateProfile sends
 * the nickname and avatar fields as JSON. Each stage writes one of the companion's status codes
 * into the shared status field. Requests queued by updateProfile are tagged with the ViewModel, so
 * onCleared can cancel them.
 */
package com.obnevio.lightnote.viewmodel

import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.context.sendEvernoteBroadcast
import app.http.callback.ResponseCallback
import com.evernote.Evernote
import com.evernote.asynctask.BackgroundTaskCallback
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.ui.avatar.AvatarSize
import com.evernote.util.BitmapSizeCalculator
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.evernote.util.ImageRotationUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.callApi
import com.obnevio.lightnote.membership.LightUserInfo
import com.obnevio.lightnote.repository.MemoService
import app.util.AppUtils
import java.io.FileDescriptor
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.timeout.ErrorLogger
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds three observable outputs: membership info, a status code taken from the companion
 * constants, and the decoded avatar bitmap.
 */
class MemoSettingViewModel : ViewModel() {
    val userInfoLiveData = MutableLiveData<LightUserInfo>()
    /**
     * Starts at STATUS_IDLE; loadAvatarFromUri moves it to STATUS_UPLOADING, and later callbacks
     * replace that with a result code.
     */
    val status: MutableLiveData<Int> = MutableLiveData(STATUS_IDLE)
    val avatar = MutableLiveData<Bitmap?>()

    /**
     * Read once on first use and then cached, so a display name saved later by updateProfile is
     * not seen here.
     */
    private val currentNickname: String by lazy {
        Global.accountManager().account.info().displayName
    }
    /**
     * Built from the account's service URL on first use; updateProfile posts to this address.
     */
    private val profileUrl: String by lazy {
        Global.accountManager().account.info().serviceUrl + "/third/profile/public/restful/public-user-profile"
    }

    private val httpClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * Status codes stored in status; 4 and 5 are chosen by updateProfile when the server answers
     * HTTP 400.
     */
    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_UPLOADING = 1
        const val STATUS_UPDATED = 2
        const val STATUS_FAILED = 3
        const val STATUS_NICKNAME_ERROR = 4
        const val STATUS_AVATAR_IMAGE_ERROR = 5

        // Saves the bitmap to a file and uploads it as a multipart form
        @JvmStatic
        fun uploadAvatar(model: MemoSettingViewModel, bitmap: Bitmap) {
            // The image is always written under the same file name, so each upload replaces the
            // previous file.
            val imageFile = FileUtils.saveBitmapToFile(Evernote.getEvernoteApplicationContext(), "file.png", bitmap)
            // If reading the account info throws, the token falls back to an empty string and the
            // request is still sent.
            var authToken: String?
            try {
                authToken = Global.accountManager().account.info().authToken
            } catch (e: Exception) {
                AppUtils.logInfo("Got Exception in doPost while building request $e")
                authToken = ""
            }
            // Metadata describing the upload; any JSON error is only printed, and the request goes
            // ahead with whatever fields were added.
            val serviceData = JSONObject()
            try {
                serviceData.put("type", 1)
                serviceData.put("mime", "image/png")
                serviceData.put("extension", "png")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val mediaType = MediaType.parse("image/*")
            val requestBody = RequestBody.create(mediaType, imageFile)
            val builder: MultipartBody.Builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            builder.addFormDataPart("file", imageFile.name, requestBody)
            // Besides the file itself, the form carries a service type and the JSON metadata from
            // above as plain text parts.
            builder.addFormDataPart("serviceType", "3")
            builder.addFormDataPart("serviceData", serviceData.toString())
            val body: MultipartBody = builder.build()

            val requestBuilder = Request.Builder()
            requestBuilder.url(Global.accountManager().account.info().serviceUrl + "/files/common-services/uploaded/single")
            requestBuilder.header("auth", authToken!!)
            requestBuilder.method("POST", body)

            val request = requestBuilder.build()
            // Runs asynchronously on OkHttp's dispatcher. The listener gets the model and the
            // saved file, since this companion function returns before the response arrives.
            model.httpClient.newCall(request)
                .enqueue(AlipayCheckListener(model, imageFile))
        }
    }

    fun getYxUserInfo() {
        // Calls the membership API on the IO dispatcher and resumes on the ViewModel scope.
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                callApi {
                    ServiceFactory.getService(MemoService::class.java).getMembership()
                }
            }
            // Only a successful response is posted; on failure userInfoLiveData keeps its previous
            // value.
            if (response.isSuccess()) {
                userInfoLiveData.postValue(response.data)
            }
        }
    }

    fun loadAvatarFromUri(uri: Uri?) {
        // Set with setValue, so this method must be called on the main thread.
        status.value = STATUS_UPLOADING
        val loader: GenericAsyncTask<Bitmap> =
            GenericAsyncTask(
                object : BackgroundTaskCallback<Bitmap> {
                    override fun runInBackground(): Bitmap? {
                        // A null uri yields a null result, which onResult reports as a failure.
                        if (uri == null) {
                            return null
                        }
                        var avatarUri = uri
                        avatarUri = ImageRotationUtil.fixJpegOrientation(Evernote.getEvernoteApplicationContext(), avatarUri)
                        val bounds = BitmapFactory.Options()
                        // First pass reads only the image dimensions, so no pixel memory is
                        // allocated before the sample size is known.
                        bounds.inJustDecodeBounds = true

                        val r = Evernote.getEvernoteApplicationContext().contentResolver
                        var maybeOpenedFileDescriptor: AssetFileDescriptor? =
                            r.openAssetFileDescriptor(avatarUri, "r")
                        try {
                            val afd: AssetFileDescriptor? = maybeOpenedFileDescriptor
                            val fd: FileDescriptor? =
                                if (afd != null) afd.getFileDescriptor() else null
                            // The first descriptor is closed in the finally block, which is why a
                            // second one is opened for the real decode.
                            BitmapFactory.decodeFileDescriptor(fd, null, bounds)
                        } finally {
                            val afd: AssetFileDescriptor? = maybeOpenedFileDescriptor
                            if (afd != null) {
                                afd.close()
                                maybeOpenedFileDescriptor = null
                            }
                        }

                        val size: AvatarSize = AvatarSize.XLARGE
                        // The sample size is derived from the real dimensions and the XLARGE
                        // avatar size, so the full decode loads a reduced image.
                        bounds.inSampleSize =
                            BitmapSizeCalculator.calculateInSampleSize(
                                bounds,
                                size.widthPx,
                                size.heightPx
                            )
                        bounds.inJustDecodeBounds = false

                        val r2 = Evernote.getEvernoteApplicationContext().contentResolver
                        // Reopened because the bounds pass consumed and closed the previous
                        // descriptor.
                        maybeOpenedFileDescriptor = r2.openAssetFileDescriptor(avatarUri, "r")
                        try {
                            val afd: AssetFileDescriptor? = maybeOpenedFileDescriptor
                            val fd: FileDescriptor? =
                                if (afd != null) afd.getFileDescriptor() else null
                            // If decoding fails, the method returns null; the finally block still
                            // closes the descriptor.
                            val srcBitmap: Bitmap =
                                BitmapFactory.decodeFileDescriptor(fd, null, bounds)
                                    ?: return null

                            // Crop the centered square
                            val shortSide = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight())
                            val left: Int
                            val top: Int
                            // Crops a centered square from the long side. For 400x300, shortSide
                            // is 300, so left = 200 - 150 = 50 and top = 0. For 300x500, top = 250
                            // - 150 = 100 and left = 0.
                            if (shortSide == srcBitmap.getWidth()) {
                                left = 0
                                top = srcBitmap.getHeight() / 2 - shortSide / 2
                            } else {
                                left = srcBitmap.getWidth() / 2 - shortSide / 2
                                top = 0
                            }
                            val squareBitmap: Bitmap =
                                Bitmap.createBitmap(
                                    srcBitmap,
                                    left,
                                    top,
                                    shortSide,
                                    shortSide
                                )
                            // createBitmap can return the source itself when the crop covers the
                            // whole image, so the source is recycled only when a new bitmap was
                            // made.
                            if (squareBitmap !== srcBitmap) {
                                srcBitmap.recycle()
                            }
                            // The square is resized to exactly the XLARGE pixel dimensions, with
                            // filtering for smoother scaling.
                            val scaledBitmap =
                                Bitmap.createScaledBitmap(
                                    squareBitmap,
                                    size.widthPx,
                                    size.heightPx,
                                    true /* filter */
                                )
                            // Same identity check as above: createScaledBitmap may return its
                            // input when the size already matches.
                            if (scaledBitmap !== squareBitmap) {
                                squareBitmap.recycle()
                            }
                            return scaledBitmap
                        } finally {
                            val afd: AssetFileDescriptor? = maybeOpenedFileDescriptor
                            if (afd != null) {
                                afd.close()
                            }
                        }
                    }

                    override fun onResult(e: Exception?, result: Bitmap?) {
                        val bitmap: Bitmap? = result
                        // The bitmap is published before the error check, so observers also
                        // receive null when loading fails.
                        avatar.setValue(bitmap)
                        // A thrown exception or a null bitmap shows a toast and sets
                        // STATUS_FAILED. A successful load does not change status here, which
                        // leaves it at STATUS_UPLOADING.
                        if (e != null || bitmap == null) {
                            ToastUtils.showToastWithGravity(R.string.pic_upload_error, 1, 0)
                            status.postValue(STATUS_FAILED)
                        }
                        // Upload starts only when a bitmap exists; it runs alongside the failure
                        // branch if both an exception and a bitmap were delivered.
                        if (bitmap != null) {
                            uploadAvatar(this@MemoSettingViewModel, bitmap)
                        }
                    }

                    override fun onCancelled() {}
                });
        // Runs on the shared thread pool instead of the serial AsyncTask executor.
        loader.executeOn(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /*
     * 更新用户昵称和头像
     */
    fun updateProfile(avatarUrl: String?, nickname: String?) {
        // An empty token is still sent in the auth header if the account lookup fails.
        var authToken: String = ""
        try {
            authToken = Global.accountManager().account.info().authToken ?: ""
        } catch (e: Exception) {
            AppUtils.logInfo("MemoSettingViewModel  Got Exception in doPost while building request $e")
        }
        val paramsObj = JSONObject()
        try {
            if (nickname != null) {
                val oldNickname = currentNickname
                // The nickname is sent only when its trimmed form differs from the cached name.
                // For example, " Ann " against "Ann" sends isNicknameSet false and no nickname.
                if (!TextUtils.equals(oldNickname, nickname.trim { it <= ' ' })) {
                    paramsObj.put("nickname", nickname.trim { it <= ' ' })
                    paramsObj.put("isNicknameSet", true)
                } else {
                    paramsObj.put("isNicknameSet", false)
                }
            } else {
                paramsObj.put("isNicknameSet", false)
            }

            // Both null and empty avatarUrl count as not set.
            if (!TextUtils.isEmpty(avatarUrl)) {
                paramsObj.put("avatarUrl", avatarUrl)
                paramsObj.put("isAvatarUrlSet", true)
            } else {
                paramsObj.put("isAvatarUrlSet", false)
            }
            // Each request explicitly marks the background image as unchanged.
            paramsObj.put("isBackgroundImageUrlSet", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val postRequest = ErrorLogger.getInstance().post()
        // The tag ties this request to the ViewModel so onCleared can cancel it.
        postRequest.setTag(this)
        postRequest.setJsonObject(paramsObj)
        postRequest.addHeader("auth", authToken)
        postRequest.setUrl(profileUrl)
        postRequest.enqueue(object : ResponseCallback() {
            override fun onSuccess(code: Int, content: String) {
                AppUtils.logInfo("MemoSettingViewModel  public-user-profile : onSuccess $content")
                // The account updates run on the IO dispatcher, so status is posted with postValue
                // rather than set directly.
                viewModelScope.launch(Dispatchers.IO) {
                    val account = Global.accountManager().account
                    // Stores the nickname as passed, untrimmed, whenever it is non-null, even if
                    // the request marked it unchanged.
                    if (nickname != null) {
                        account.getMessaging().updateName(nickname, "account")
                        account.info().setDisplayName(nickname)
                    }
                    // The session is refreshed before the avatar URL is stored and before the sync
                    // broadcast goes out.
                    SyncService.refreshSession(EvernoteService.getSessionForAccount(account))
                    if (avatarUrl != null) {
                        account.info().setAvatarUrl(avatarUrl, true)
                    }
                    // Broadcasts a user-sync action after the local account fields are updated.
                    Evernote.getEvernoteApplicationContext().sendEvernoteBroadcast(
                        Intent("com.obnevio.action.USER_SYNC")
                    )
                    status.postValue(STATUS_UPDATED)
                }
            }

            override fun onFailure(code: Int, message: String) {
                AppUtils.logInfo("MemoSettingViewModel  public-user-profile : onFailure $message")
                // A 400 response is blamed on whichever field was sent. Without an avatar URL it
                // becomes STATUS_NICKNAME_ERROR; with one, STATUS_AVATAR_IMAGE_ERROR. Any other
                // code gives STATUS_FAILED.
                if (TextUtils.isEmpty(avatarUrl)) {
                    if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                        status.value = STATUS_NICKNAME_ERROR
                    } else {
                        status.value = STATUS_FAILED
                    }
                } else {
                    if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                        status.value = STATUS_AVATAR_IMAGE_ERROR
                    } else {
                        status.value = STATUS_FAILED
                    }
                }
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels pending requests tagged in updateProfile. The OkHttp upload started by
        // uploadAvatar is not tagged, so it is not cancelled here.
        ErrorLogger.getInstance().cancelTag(this)
    }
}
