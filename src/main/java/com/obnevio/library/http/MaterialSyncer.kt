/*
 * Synchronizes material records with a remote service in four ways: a full file upload, a
 * metadata-only update, a deletion, and a resumable ranged download. Each upload, update or delete
 * builds a JSON object nested under "metadata", URL-encodes it, and sends it with a multipart form
 * that always carries a "source" field. A nested Retrofit callback reads the ServiceDataBean
 * reply, stores usedQuota in app preferences, and maps the code through HttpResultCode. It then
 * changes fields on the same Material instance and passes it to a MaterialRepository call, and a
 * consumer on that call notifies the listener. A download keeps its written byte offset in app
 * preferences, keyed by materialId, so a later call can resume from that byte. The shared
 * CompositeDisposable is the only state held across calls.
 */
package com.obnevio.library.http

import io.reactivex.internal.functions.Functions
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.util.Global
import com.evernote.util.TextHighlightUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obnevio.library.DeleteResultCallback
import com.obnevio.library.TaskCallback
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.bean.ServiceDataBean
import com.obnevio.library.bean.TranslateContent
import com.obnevio.lightnote.R
import app.prefs.getMaterialFilePath
import com.obnevio.library.http.AccountType
import constants.HttpResultCode
import com.obnevio.library.constants.MaterialDataType
import com.obnevio.library.constants.SyncState
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import logging.Logger
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import app.material.MaterialRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import io.reactivex.schedulers.Schedulers
import app.gate.UserAgentInterceptor
import app.util.AppUtils2
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URLEncoder
import android.util.Log

/**
 * Stateless apart from the disposables field. Each public method starts one asynchronous request
 * and returns before it finishes. Its outcome reaches the caller only through the listener
 * captured by the private callback, observer or consumer class.
 */
object MaterialSyncer {

    /**
     * Every download subscription is added here by DownloadObserver.onSubscribe and is never
     * removed individually. It stays until clearDownloads calls clear(), which disposes every
     * entry and leaves the composite usable for new adds.
     */
    private val disposables = CompositeDisposable()

    /**
     * Sends a material's metadata together with its local file. It stops before any network call
     * when the size limit is exceeded or the file is missing. Any exception thrown while the
     * request is being built is reported to the listener as UNKNOWN.
     */
    fun uploadFullData(
        material: Material,
        syncTime: Boolean,
        showToast: Boolean,
        listener: DeleteResultCallback?
    ) {
        val logger = Logger
        try {
            // The comparison is strictly greater-than, so a file exactly at the account limit is
            // still uploaded. For example, a 60 MB resource against a 50 MB limit takes this
            // branch, while 50 MB against 50 MB does not.
            val resourceSize = material.resourceSize
            val currentUser =
                Global.accountManager().account.info()

            // 超过单个文件上传大小限制
            if (resourceSize > currentUser.getResourceSizeMax()) {
                // Marks the material as failed on the size limit, and keeps it active and dirty,
                // before handing it to the repository.
                material.syncState = SyncState.FAILED_SINGLE_LIMIT.id
                material.active = true
                material.dirty = true
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(
                        4, null, null,
                        "upload update material = $material"
                    )
                }
                // The listener is told only after countMaterial emits, through
                // SingleFileLimitConsumer. An error from countMaterial goes to RxJava's global
                // error handler, so in that case the listener is never called.
                MaterialRepository.countMaterial(material).subscribe(
                    MaterialSyncer
                        .SingleFileLimitConsumer(listener),
                    Functions
                        .ERROR_CONSUMER,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
                return
            }
            // A missing token does not stop the request. It is sent as an empty string, and the
            // server's answer decides the outcome.
            var userToken = currentUser.getAuthToken()
            if (userToken == null) {
                userToken = ""
            }

            // The mime type is normalized from the extension before it is written into the
            // metadata. The server therefore receives the same value that stays on the local
            // object.
            material.mime = AppUtils2.getMimeType(material.extension, material.mime)

            // 准备metadata
            val metadataObj = JsonObject().apply {
                // 素材唯一id
                addProperty("materialId", material.materialId)
                // 素材名称
                addProperty("name", material.name)
                // 文件哈希
                addProperty("resourceHash", material.resourceHash)
                // 文件大小
                addProperty("resourceSize", material.resourceSize)
                // 音频素材时长
                addProperty("audioLength", material.audioLength)
                // 素材类型
                addProperty("mime", material.mime)
                // 素材后缀名
                addProperty("extension", material.extension)
                // 创建时间
                addProperty("createTime", material.createTime)
                // 更新时间
                addProperty("updateTime", material.updateTime)
                // 客户端更新时间
                addProperty("clientUpdateTime", material.updateTime)
                // Status CREATE marks this as a new material. In this request clientUpdateTime
                // above is filled from updateTime, whereas the update and delete requests send
                // material.clientUpdateTime.
                addProperty("status", Operation.CREATE.id)
            }

            // A null extension becomes an empty string, so the video check below can run without a
            // null check.
            val fileExtension = material.extension ?: ""
            // The match ignores case, so a stored extension "MP4" matches a VideoFormat entry
            // written "mp4".
            val isVideo = VideoFormat.values().any {
                fileExtension.equals(it.extension, true)
            }
            if (isVideo) {
                // The videoOrigin flag is sent only for video extensions. For other files the key
                // is absent, not zero.
                metadataObj.addProperty("videoOrigin", 1)
            }
            // The server expects the fields wrapped one level down, giving a payload of the form
            // {"metadata":{"materialId":...,"status":...}}.
            val serviceDataObj = JsonObject().apply {
                add("metadata", metadataObj)
            }
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "upload metadata=$serviceDataObj")
            }
            // Percent-encodes the JSON as UTF-8 so that braces and quotes survive as a plain
            // string parameter. For example, {"a":1} becomes %7B%22a%22%3A1%7D, and spaces become
            // '+'.
            val serviceData =
                URLEncoder.encode(serviceDataObj.toString(), "UTF-8")
            // A null localFilePath makes this cast throw, and the catch at the end of the method
            // reports that as UNKNOWN.
            val file = File(material.localFilePath as String)
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "upload file_path = ${file.path}")
            }
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "upload file_exists = ${file.exists()}")
            }
            // A missing file is reported as UNKNOWN with a FileNotFoundException. Unlike the
            // size-limit path, the material's sync state is left untouched.
            if (!file.exists()) {
                listener?.onFailure(
                    HttpResultCode.UNKNOWN, FileNotFoundException()
                )
                return
            }
            // The form fields from appendMaterialParams come first, then the file part named
            // "file" that carries the local file name.
            val multipartBody = MultipartBody.Builder().apply {
                setType(MultipartBody.FORM)
                appendMaterialParams(this, material)
                // The part's content type is always multipart/form-data. The material's own mime
                // type travels only in the metadata.
                val originalMedia = RequestBody.create(
                    MediaType.parse(
                        "multipart/form-data"
                    ), file
                )
                addFormDataPart("file", file.name, originalMedia)
            }.build()
            // The account type is BUSINESS for business users or members and INDIVIDUAL otherwise.
            // enqueue runs the call asynchronously, and UploadCallback receives either the
            // response or the transport failure.
            ApiClientProvider.getApi().uploadSingleFile(
                userToken,
                if (currentUser.isBusinessUserOrMember()) AccountType.BUSINESS.id
                else AccountType.INDIVIDUAL.id,
                UserAgentInterceptor.buildUserAgent(),
                1, serviceData, multipartBody
            ).enqueue(
                UploadCallback(
                    material, showToast,
                    listener, syncTime
                )
            )
        } catch (e: Exception) {
            // Covers failures while preparing the request, such as URL encoding or the null path
            // cast. Failures of the call itself go to UploadCallback.onFailure instead.
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "upload exception = $e")
            }
            e.printStackTrace()
            listener?.onFailure(HttpResultCode.UNKNOWN, e)
        }
    }

    /**
     * Downloads the raw resource into the material's local path, resuming from a saved byte offset
     * when a partial file exists. Completion is signalled with onStart(requestCode) and failures
     * with onError(requestCode, e).
     */
    fun download(material: Material, requestCode: Int, listener: TaskCallback) {
        val logger = Logger
        try {
            // The target path is derived from the material. The same path is checked for a partial
            // file and then written by DownloadObserver.
            val filePath: String =
                getMaterialFilePath((material))
            val file = File(filePath)
            // Stays 0 when no file exists yet, even if an offset for this materialId is still
            // stored in preferences.
            var range = 0L
            if (file.exists()) {
                val appPreferences =
                    AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext())
                // The offset is stored under the materialId itself. A null materialId makes !!
                // throw, which the catch reports through onError.
                range = appPreferences.getLong(material.materialId!!, 0L)
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "download savedRange = $range")
                }
                // A stored offset equal to resourceSize means the whole file was written, so the
                // method signals completion without any request. For example, offset 5000 with
                // resourceSize 5000 returns at once.
                if (range == material.resourceSize) {
                    listener.onStart(requestCode)
                    return
                }
            }
            // Builds an HTTP Range value from the saved offset to resourceSize. For example,
            // offset 1000 and size 5000 give "bytes=1000-5000", and a fresh download gives
            // "bytes=0-5000".
            val totalLength = "bytes=$range-${material.resourceSize}"
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "download totalLength = $totalLength")
            }
            val currentUser =
                Global.accountManager().account.info()
            var userToken = currentUser.getAuthToken()
            if (userToken == null) {
                userToken = ""
            }
            // Only the id and the RAW_RESOURCE data type are sent. Unlike the upload paths, this
            // JSON is passed as-is without URL encoding.
            val metadata = JsonObject().apply {
                addProperty("materialId", material.materialId)
                addProperty("materialDataType", MaterialDataType.RAW_RESOURCE.id)
            }
            // Both subscription and observation run on the io scheduler, so
            // DownloadObserver.onNext writes the file on a background thread and never on the
            // caller's thread.
            ApiClientProvider.getApi().fetchBinaryData(
                userToken, if (currentUser.isBusinessUserOrMember()) AccountType.BUSINESS.id
                else AccountType.INDIVIDUAL.id,
                UserAgentInterceptor.buildUserAgent(),
                totalLength,
                1, metadata.toString()
            ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).subscribe(
                    DownloadObserver(
                        material, file, range, requestCode, listener
                    )
                )
        } catch (e: Exception) {
            // Catches failures before the request is issued, such as a null materialId or a
            // failure inside getMaterialFilePath. They are reported through the same onError used
            // for stream failures.
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "download exception = $e")
            }
            e.printStackTrace()
            listener.onError(requestCode, e)
        }
    }

    /**
     * 删除云端素材
     */
    fun deleteMaterial(material: Material, listener: com.obnevio.library.DeleteCallback?) {
        // Asks the server to delete the material by sending its metadata with status DELETE and a
        // realDeleted form field, with no file part. This method has no try/catch, so exceptions
        // while building the request reach the caller.
        val currentUser =
            Global.accountManager().account.info()
        var userToken = currentUser.getAuthToken()
        if (userToken == null) {
            userToken = ""
        }
        val metadata = JsonObject().apply {
            addProperty("materialId", material.materialId)
            addProperty("name", material.name)
            addProperty("resourceHash", material.resourceHash)
            addProperty("resourceSize", material.resourceSize)
            addProperty("audioLength", material.audioLength)
            addProperty("mime", material.mime)
            addProperty("extension", material.extension)
            addProperty("createTime", material.createTime)
            addProperty("updateTime", material.updateTime)
            addProperty("clientUpdateTime", material.clientUpdateTime)
            // The DELETE status is the only thing that marks this request as a deletion. The rest
            // of the metadata mirrors what uploadMaterial sends.
            addProperty("status", Operation.DELETE.id)
        }
        val serviceDataObj = JsonObject().apply {
            add("metadata", metadata)
        }
        // Encoded the same way as the upload and update requests, so the server can decode all
        // three payloads identically.
        val serviceData = URLEncoder.encode(serviceDataObj.toString(), "UTF-8")
        val multipartBody = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            appendMaterialParams(this, material)
            // Sent as the literal string "true" alongside the shared material parameters.
            addFormDataPart("realDeleted", "true")
        }.build()
        // DeleteCallback receives the reply and removes the local record only when the server
        // answers SUCCESS or DELETE_SYNCED.
        ApiClientProvider.getApi().uploadSingleAttachment(
            userToken, if (currentUser.isBusinessUserOrMember()) AccountType.BUSINESS.id
            else AccountType.INDIVIDUAL.id,
            UserAgentInterceptor.buildUserAgent(), 1,
            serviceData, multipartBody
        ).enqueue(DeleteCallback(listener, material))
    }

    /**
     * Adds the form fields shared by upload, update and delete. For example, with transferType 1
     * only "source" is added; with transferType 2 "transferType" is added, and "content" too when
     * it passes verifyContent.
     */
    private fun appendMaterialParams(builder: MultipartBody.Builder, material: Material) {
        if (material.transferType == 2) {
            builder.addFormDataPart("transferType", material.transferType.toString())
        }
        if (TranslateContent.verifyContent(material.content) && material.transferType == 2) {
            // Reached only when verifyContent accepted the content and transferType is 2.
            builder.addFormDataPart("content", material.content as String)
        }
        // Always added, whatever the transfer type, so every request carries a source field.
        builder.addFormDataPart("source", material.source.toString())
    }

    /**
     * 更新元数据
     */
    fun uploadMaterial(
        material: Material?,
        syncTime: Boolean,
        showToast: Boolean,
        listener: DeleteResultCallback?
    ) {
        // A null material returns silently, without any listener callback.
        if (material == null) {
            return
        }
        val logger = Logger
        try {
            val currentUser =
                Global.accountManager().account.info()
            var userToken = currentUser.getAuthToken()
            if (userToken == null) {
                userToken = ""
            }
            // Normalized before sending, just as in uploadFullData.
            material.mime = AppUtils2.getMimeType(material.extension, material.mime)
            // 基本字段
            val metadata = JsonObject().apply {
                // 素材唯一id
                addProperty("materialId", material.materialId)
                // 素材名称
                addProperty("name", material.name)
                // 文件哈希
                addProperty("resourceHash", material.resourceHash)
                // 文件大小
                addProperty("resourceSize", material.resourceSize)
                // 音频素材时长
                addProperty("audioLength", material.audioLength)
                // 素材类型
                addProperty("mime", material.mime)
                // 素材后缀名
                addProperty("extension", material.extension)
                // 创建时间
                addProperty("createTime", material.createTime)
                // 更新时间
                addProperty("updateTime", material.updateTime)
                // 客户端更新时间
                addProperty("clientUpdateTime", material.clientUpdateTime)
                // UPDATE status tells the server to change an existing record rather than create
                // one.
                addProperty("status", Operation.UPDATE.id)
            }
            val serviceDataObj = JsonObject().apply {
                add("metadata", metadata)
            }
            val serviceData =
                URLEncoder.encode(serviceDataObj.toString(), "UTF-8")
            // A null path becomes empty. The existence check then applies only to a non-empty path
            // that points to a missing file, so a material with no local file can still be
            // updated.
            val localFilePath = material.localFilePath ?: ""
            if (!TextHighlightUtil.isEmpty(localFilePath) && !File(localFilePath).exists()) {
                listener?.onFailure(HttpResultCode.UNKNOWN, FileNotFoundException())
                return
            }
            // No file part is added, so this request carries only the encoded metadata and the
            // shared material fields.
            val multipartBody = MultipartBody.Builder().apply {
                setType(MultipartBody.FORM)
                appendMaterialParams(this, material)
            }.build()
            // UpdateCallback applies the server's reply to this same material instance.
            ApiClientProvider.getApi().uploadBinaryFile(
                userToken, if (currentUser.isBusinessUserOrMember()) AccountType.BUSINESS.id
                else AccountType.INDIVIDUAL.id, UserAgentInterceptor
                    .buildUserAgent(),
                1, serviceData, multipartBody
            ).enqueue(
                UpdateCallback(showToast, listener, material, syncTime)
            )
        } catch (e: Exception) {
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "upload exception = $e")
            }
            e.printStackTrace()
            listener?.onFailure(HttpResultCode.UNKNOWN, e)
        }
    }

    /**
     * Handles the reply to uploadMaterial. On SUCCESS it copies the server's metadata onto the
     * material, and on EXCEED_QUOTA it flags the material. Other codes are passed straight to the
     * listener.
     */
    @Suppress("LocalVariableName")
    private class UpdateCallback constructor(
        private val showToast: Boolean, private val listener: DeleteResultCallback?,
        private val material: Material,
        private val syncTime: Boolean
    ) : Callback<ResponseBody> {

        /**
         * Retrofit calls this for any HTTP response, successful or not. A transport failure goes
         * to onFailure instead.
         */
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody?>
        ) {
            val logger = Logger
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "update response.code = ${response.code()}")
            }
            // This branch runs only when showToast is set. When it is not, an unsuccessful
            // response falls through, and because Retrofit's body() is null for such responses,
            // the null-body check below reports it.
            if (!response.isSuccessful && showToast) {
                if (logger.isLoggable(Log.INFO, null)) {
                    // Reading errorBody().string() consumes the error body, so it is read only for
                    // this log line.
                    logger.log(
                        4, null, null,
                        "update response errorBody = ${
                            response.errorBody()?.string()
                        }"
                    )
                }
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(
                        4, null, null,
                        "update response message = ${response.message()}"
                    )
                }
                ToastUtils.showToast(R.string.library_network_error_tips)
                listener?.onFailure(
                    HttpResultCode.UNKNOWN, IllegalArgumentException("updateMaterial response not successful.")
                )
                return
            }
            // For a successful response a null body is still possible. It is reported as UNKNOWN,
            // without touching the material.
            val responseBody = response.body()
            if (responseBody == null) {
                listener?.onFailure(
                    HttpResultCode.UNKNOWN, IllegalArgumentException("updateMaterial responseBody is null")
                )
                return
            }
            // Local copies shadow the fields so that the branches below read fixed values.
            val material = this.material
            val listener = this.listener
            val syncTime = this.syncTime
            try {
                // string() reads the whole body once and closes it; a second call would not return
                // the content again.
                val content = responseBody.string()
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "update content = $content")
                }
                // Empty content returns without calling the listener and without changing the
                // material.
                if (TextHighlightUtil.isEmpty(content)) {
                    return
                }
                val resultBean = Gson().fromJson(
                    content,
                    ServiceDataBean::class.java
                )
                // A reply without serviceData also returns without notifying the listener.
                val serviceData = resultBean.serviceData ?: return
                val usedQuota = serviceData.usedQuota
                val appPreferences =
                    AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext())
                // The quota is saved before the result code is checked, so it is updated even when
                // the code reports a failure.
                appPreferences.edit().putString("MATERIAL_USED_QUOTA", usedQuota).apply()
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(
                        4, null, null,
                        "update code = ${serviceData.getCode()}, " +
                                "message = ${serviceData.getMessage()}, isUpdated = ${serviceData.isUpdated}"
                    )
                }
                // Turns the server's numeric code into HttpResultCode. Codes it does not recognise
                // reach the else branch, together with the mapped value.
                val currentCode = HttpResultCode.fromCode(serviceData.getCode())
                when (currentCode) {
                    // The server's metadata replaces the local fields, so ids, times and type
                    // follow the server from now on.
                    HttpResultCode.SUCCESS -> {
                        val result = serviceData.metadata
                        if (result == null) {
                            listener?.onFailure(
                                HttpResultCode.UNKNOWN, IllegalArgumentException("handleUpdateResponse result is null")
                            )
                            return
                        }
                        material.materialId = result.materialId
                        material.name = result.name
                        material.resourceHash = result.resourceHash
                        material.resourceSize = result.resourceSize
                        material.audioLength = result.audioLength
                        material.mime = result.mime
                        material.extension = result.extension
                        // The mime type is normalized again, because the server may return a raw
                        // value for the extension.
                        material.mime = AppUtils2.getMimeType(
                            material.extension,
                            material.mime
                        )
                        material.createTime = result.createTime

                        // syncTime is copied from the server's updateTime only when the caller
                        // asked for it; otherwise the previous sync time is kept.
                        if (syncTime) {
                            material.syncTime = result.updateTime
                        }
                        // Both the local updateTime and clientUpdateTime take the server's
                        // clientUpdateTime, which keeps the two equal after a successful sync.
                        material.updateTime = result.clientUpdateTime
                        material.clientUpdateTime = result.clientUpdateTime
                        // Marks a clean, active, synced material, with no pending metadata or file
                        // changes.
                        material.syncState = SyncState.SUCCESS.id
                        material.active = true
                        material.dirty = false
                        material.hasDirtyFile = false
                        material.mark = result.mark
                        material.content = result.content
                        material.source = result.source
                        material.transferType = result.transferType
                        if (logger.isLoggable(Log.INFO, null)) {
                            logger.log(Log.INFO, null, null, "update material = $material")
                        }
                        // The listener receives SUCCESS only after countMaterial emits, through
                        // ResponseStatusConsumer.
                        MaterialRepository.countMaterial(material).subscribe(
                            ResponseStatusConsumer(listener, currentCode),
                            Functions.ERROR_CONSUMER,
                            Functions.EMPTY_ACTION,
                            Functions.emptyConsumer()
                        )
                    }
                    // Over quota the material stays active but is marked dirty, with a dirty file
                    // and state FAILED_QUOTA. The listener is then told through
                    // ResponseStatusNotifier.
                    HttpResultCode.EXCEED_QUOTA -> {
                        material.syncState = SyncState.FAILED_QUOTA.id
                        material.active = true
                        material.dirty = true
                        material.hasDirtyFile = true
                        if (logger.isLoggable(Log.INFO, null)) {
                            logger.log(Log.INFO, null, null, "update material = $material")
                        }
                        MaterialRepository.countMaterial(material).subscribe(
                            ResponseStatusNotifier(listener, currentCode),
                            Functions.ERROR_CONSUMER,
                            Functions.EMPTY_ACTION,
                            Functions.emptyConsumer()
                        )
                    }
                    // DELETE_SYNCED is reported as success without changing the material. Any
                    // other code becomes a failure that carries that code.
                    HttpResultCode.DELETE_SYNCED -> listener?.onSuccess(currentCode)
                    else -> listener?.onFailure(
                        currentCode, Exception(
                            "update material failed"
                        )
                    )
                }
            } catch (e: Exception) {
                // Catches parse errors from Gson and failures while applying the result, and
                // reports them as UNKNOWN.
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "updateMaterial error = $e")
                }
                e.printStackTrace()
                listener?.onFailure(HttpResultCode.UNKNOWN, e)
            }

        }

        /**
         * Network-level failure with no HTTP response. Unlike UploadCallback, the material's state
         * is left unchanged and only the listener is told.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            val logger = Logger
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "update onFailure t = $t")
            }
            if (showToast) {
                ToastUtils.showToast(R.string.library_network_error_tips)
            }
            listener?.onFailure(HttpResultCode.UNKNOWN, t)
        }

    }

    /**
     * Handles the reply to uploadFullData. Failures mark the material FAILED_NET before the
     * listener is notified, while successes copy the server's metadata onto it.
     */
    @Suppress("LocalVariableName")
    private class UploadCallback(
        private val material: Material,
        private val showToast: Boolean,
        private val listener: DeleteResultCallback?,
        private val syncTime: Boolean
    ) : Callback<ResponseBody> {
        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody?>
        ) {
            val logger = Logger
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "upload response code = ${response.code()}")
            }
            // Unlike UpdateCallback, this path runs whether or not showToast is set, and it always
            // updates the material's state.
            if (!response.isSuccessful) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(
                        4, null, null, "upload response errorBody = ${
                            response.errorBody()?.string()
                        }"
                    )
                }
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(
                        4, null, null,
                        "upload response message = ${response.message()}"
                    )
                }
                // The Throwable's message is the HTTP status code as text; a 500 response, for
                // example, yields the message "500".
                val error = Throwable(response.code().toString())
                val code = HttpResultCode.UNKNOWN
                if (showToast) {
                    ToastUtils.showToast(R.string.library_network_error_tips)
                }
                // The material is marked active and dirty with FAILED_NET, and the listener
                // receives UNKNOWN only after countMaterial emits.
                material.let {
                    it.syncState = SyncState.FAILED_NET.id
                    it.active = true
                    it.dirty = true
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "upload update material = $it")
                    }
                    MaterialRepository.countMaterial(it).subscribe(
                        ResponseErrorConsumer(listener, code, error),
                        Functions.ERROR_CONSUMER,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                    )
                }
                return
            }

            // A null body on a successful response is reported without changing the material.
            val responseBody = response.body()
            if (responseBody == null) {
                listener?.onFailure(
                    HttpResultCode.UNKNOWN, IllegalArgumentException("uploadFullData responseBody is null")
                )
                return
            }
            val listener = this.listener

            material.let {
                try {
                    val content = responseBody.string()
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "upload content = $content")
                    }
                    // Empty content or a missing serviceData ends the callback without notifying
                    // the listener.
                    if (TextHighlightUtil.isEmpty(content)) {
                        return
                    }
                    val resultBean = Gson().fromJson(
                        content,
                        ServiceDataBean::class.java
                    )
                    val serviceData = resultBean.serviceData ?: return
                    val usedQuota = serviceData.usedQuota
                    val appPreferences =
                        AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext())
                    // As in the other callbacks, the quota is stored whatever the result code.
                    appPreferences.edit().putString("MATERIAL_USED_QUOTA", usedQuota).apply()
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(
                            4, null, null,
                            "upload code = ${serviceData.getCode()}, message = ${serviceData.getMessage()}"
                        )
                    }
                    val currentCode =
                        HttpResultCode.fromCode(serviceData.getCode())
                    when (currentCode) {
                        // SUCCESS_DIRTY is applied exactly like SUCCESS. Unlike UpdateCallback,
                        // the mime type is kept as returned and source is not copied.
                        HttpResultCode.SUCCESS, HttpResultCode.SUCCESS_DIRTY -> {
                            val result = serviceData.metadata
                            if (result == null) {
                                listener?.onFailure(
                                    HttpResultCode.UNKNOWN, IllegalArgumentException("handleUploadResponse result is null")
                                )
                                return
                            }
                            it.materialId = result.materialId
                            it.name = result.name
                            it.resourceHash = result.resourceHash
                            it.resourceSize = result.resourceSize
                            it.audioLength = result.audioLength
                            it.mime = result.mime
                            it.extension = result.extension
                            it.createTime = result.createTime

                            // The sync time is copied only when requested, matching the update
                            // path.
                            if (syncTime) {
                                it.syncTime = result.updateTime
                            }
                            it.updateTime = result.clientUpdateTime
                            it.clientUpdateTime = result.clientUpdateTime
                            it.syncState = SyncState.SUCCESS.id
                            it.active = true
                            it.dirty = false
                            it.hasDirtyFile = false
                            it.content = result.content
                            it.transferType = result.transferType
                            it.mark = result.mark
                            if (logger.isLoggable(Log.INFO, null)) {
                                logger.log(Log.INFO, null, null, "upload update material = $it")
                            }
                            // The listener is told only after countMaterial emits, through
                            // ResponseStatusReporter.
                            MaterialRepository.countMaterial(it).subscribe(
                                ResponseStatusReporter(listener, currentCode),
                                Functions.ERROR_CONSUMER,
                                Functions.EMPTY_ACTION,
                                Functions.emptyConsumer()
                            )
                        }
                        // Same quota handling as in UpdateCallback: the material stays active and
                        // dirty with a dirty file, and the listener is told through
                        // ResponseStatusHandler.
                        HttpResultCode.EXCEED_QUOTA -> {
                            it.syncState = SyncState.FAILED_QUOTA.id
                            it.active = true
                            it.dirty = true
                            it.hasDirtyFile = true
                            if (logger.isLoggable(Log.INFO, null)) {
                                logger.log(Log.INFO, null, null, "upload update material = $it")
                            }
                            MaterialRepository.countMaterial(it).subscribe(
                                ResponseStatusHandler(listener, currentCode),
                                Functions.ERROR_CONSUMER,
                                Functions.EMPTY_ACTION,
                                Functions.emptyConsumer()
                            )
                        }
                        // SUCCESS_INVALID counts as success without changing the material.
                        HttpResultCode.SUCCESS_INVALID -> listener?.onSuccess(currentCode)
                        else -> listener?.onFailure(
                            currentCode, Exception("upload material failed")
                        )
                    }
                } catch (e: Exception) {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "uploadFullData error = $e")
                    }
                    e.printStackTrace()
                    listener?.onFailure(HttpResultCode.UNKNOWN, e)
                }
            }
        }

        /**
         * Every transport failure here is reported as UNKNOWN_HOST, whatever the throwable, and
         * the original throwable is passed along with it.
         */
        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            val logger = Logger
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "upload failed throwable = $throwable")
            }
            val code = HttpResultCode.UNKNOWN_HOST

            if (showToast) {
                ToastUtils.showToast(R.string.library_network_error_tips)
            }
            // As with an unsuccessful HTTP response, the material becomes FAILED_NET, active and
            // dirty before the listener is told.
            material.let {
                it.syncState = SyncState.FAILED_NET.id
                it.active = true
                it.dirty = true
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "upload update material = $it")
                }
                MaterialRepository.countMaterial(it).subscribe(
                    ResponseErrorConsumer(listener, code, throwable),
                    Functions.ERROR_CONSUMER,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )
            }

        }
    }

    /**
     * Writes the single ResponseBody emitted by fetchBinaryData into the file starting at offset.
     * After each chunk it records the new offset in preferences, so an interrupted transfer can
     * resume from there.
     */
    private class DownloadObserver constructor(
        private val material: Material,
        private val file: File,
        private val offset: Long,
        private val requestCode: Int,
        private val listener: TaskCallback
    ) : Observer<Any> {

        /**
         * All writing happens here. onComplete does nothing, so the listener's onStart from this
         * method is the only completion signal.
         */
        override fun onNext(response: Any) {
            val result = response as ResponseBody
            val materialId = material.materialId
            var savedRange = offset
            var `is`: InputStream? = null
            var bis: BufferedInputStream? = null
            var raf: RandomAccessFile? = null
            val logger = Logger
            try {
                var len: Int
                // An 8 KB buffer. Each read of up to that size triggers one write and one
                // preference update.
                val buf = ByteArray(4096 * 2)
                // 返回的下载文件总长度
                val resultLength = result.contentLength()
                `is` = result.byteStream()
                bis = BufferedInputStream(`is`, 4096 * 2)
                // Mode "rwd" writes every change to the file's content synchronously to storage.
                // This keeps the data on disk consistent with the offset stored after each chunk.
                raf = RandomAccessFile(file, "rwd")
                // On a fresh download the file is pre-sized to the response length. When resuming,
                // the existing length is kept.
                if (savedRange == 0L) {
                    raf.setLength(resultLength)
                }
                // 移动指定长度位置进行写入
                raf.seek(savedRange)
                var lastProgress = 0
                while (-1 != bis.read(buf).also { len = it }) {
                    // 每次写入buf长度数据
                    raf.write(buf, 0, len)
                    // The offset advances by the bytes actually read, which can be less than the
                    // buffer size.
                    savedRange += len.toLong()
                    // 保存下载的位置到SharePreference文件
                    val appPreferences =
                        AppPreferences.getPreferences(
                            Evernote.getEvernoteApplicationContext()
                        )
                    // The offset is stored after every chunk, so a crash mid-transfer leaves the
                    // last fully written position for the next download() call.
                    appPreferences.edit().putLong(materialId!!, savedRange).apply()
                    // raf.length() 当前下载文件总长度
                    val progress = (savedRange * 100 / raf.length()).toInt()
                    // Reports only steps of at least 5 points above the last report. lastProgress
                    // starts at 0 even on resume, so resuming at 40 reports 40 at once.
                    if (progress > 0 && progress - lastProgress > 4) {
                        lastProgress = progress
                        listener.onProgress(requestCode, progress)
                    }
                }
                // Forces all written data to storage before success is signalled.
                raf.fd.sync()
                // onStart is used as the completion signal here, just as in download() when the
                // stored offset already equals the resource size.
                listener.onStart(requestCode)
                val appPreferences =
                    AppPreferences.getPreferences(
                        Evernote.getEvernoteApplicationContext()
                    )
                // Removes the offset, so a later download() call reads 0 for this id.
                appPreferences.edit().remove(materialId!!).apply()
            } catch (e: Exception) {
                // On a stream or write failure the last stored offset is kept, so the next
                // download() resumes from it.
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "writeToFile exception = $e")
                }
                listener.onError(requestCode, e)
            } finally {
                // A close failure also reports onError, which can follow an earlier onStart or
                // onError from the block above.
                try {
                    raf?.close()
                    `is`?.close()
                    bis?.close()
                } catch (e1: Exception) {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "download exception = $e1")
                    }
                    e1.printStackTrace()
                    listener.onError(requestCode, e1)
                }
            }
        }

        /**
         * Receives errors from the request itself, such as an HTTP failure, before any bytes are
         * written.
         */
        override fun onError(e: Throwable) {
            val logger = Logger
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "download error = $e")
            }
            listener.onError(requestCode, e)
        }

        /**
         * Intentionally empty; completion is signalled from onNext.
         */
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
            // Registered in the shared composite so clearDownloads can cancel it.
            disposables.add(d)
        }

    }

    /**
     * Handles the reply to deleteMaterial. It also implements DeleteFileOwner through its
     * overridden listener and material, so the delete-file consumers receive this instance and
     * read both from it.
     */
    @Suppress("LocalVariableName")
    private class DeleteCallback constructor(
        override val listener: com.obnevio.library.DeleteCallback?,
        override val material: Material
    ) : Callback<ResponseBody>, DeleteFileOwner {

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody?>
        ) {
            val logger = Logger
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "delete response.code = ${response.code()}")
            }
            // Any non-2xx status fails the delete, and the local record is left as is.
            if (!response.isSuccessful) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(
                        4, null, null,
                        "delete response errorBody = ${response.errorBody()?.string()}"
                    )
                }
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(
                        4, null, null,
                        "delete response message = ${response.message()}"
                    )
                }
                listener?.onFailure(
                    HttpResultCode.UNKNOWN,
                    IllegalArgumentException("deleteMaterial response not successful"))
                return
            }
            val responseBody = response.body()
            if (responseBody == null) {
                listener?.onFailure(
                    HttpResultCode.UNKNOWN,
                    IllegalArgumentException("deleteMaterial responseBody is null")
                )
                return
            }
            val material = this.material
            val listener = this.listener
            try {
                val content = responseBody.string()
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "delete content = $content")
                }
                // Unlike the upload and update callbacks, empty content is reported as a failure.
                if (TextHighlightUtil.isEmpty(content)) {
                    listener?.onFailure(
                        HttpResultCode.UNKNOWN, IllegalArgumentException("handleDeleteResponse content is empty.")
                    )
                    return
                }
                val resultBean = Gson().fromJson(
                    content,
                    ServiceDataBean::class.java
                )
                // A missing serviceData is likewise reported instead of being ignored.
                val serviceData = resultBean.serviceData
                if (serviceData == null) {
                    listener?.onFailure(
                        HttpResultCode.UNKNOWN, IllegalArgumentException("handleDeleteResponse serviceData is null"))
                    return
                }
                val usedQuota = serviceData.usedQuota
                val appPreferences =
                    AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext())
                // The quota is stored before the code is examined.
                appPreferences.edit().putString("MATERIAL_USED_QUOTA", usedQuota).apply()
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(
                        4, null, null,
                        "delete code = ${serviceData.getCode()}, " +
                                "message = ${serviceData.getMessage()}"
                    )
                }
                val currentCode = HttpResultCode.fromCode(serviceData.getCode())
                // SUCCESS removes the local record through MaterialRepository.deleteMaterial, and
                // MaterialDeleteSuccessConsumer then notifies the listener. Unlike the count
                // paths, repository errors reach the listener through MaterialDeleteErrorConsumer.
                when (currentCode) {
                    HttpResultCode.SUCCESS -> MaterialRepository.deleteMaterial(
                        material
                    )
                        .observeOn(Schedulers.io())
                        .subscribe(
                            MaterialDeleteSuccessConsumer(
                                material, listener,
                                currentCode
                            ),
                            MaterialDeleteErrorConsumer(listener),
                            Functions.EMPTY_ACTION,
                            Functions.emptyConsumer()
                        )
                    // DELETE_SYNCED also removes the local record, but it is handled by
                    // LocalFileDeleteConsumer and LocalFileDeleteErrorConsumer.
                    HttpResultCode.DELETE_SYNCED -> MaterialRepository.deleteMaterial(
                        material
                    )
                        .observeOn(Schedulers.io())
                        .subscribe(
                            LocalFileDeleteConsumer(
                                material, listener,
                                currentCode
                            ),
                            LocalFileDeleteErrorConsumer(listener),
                            Functions.EMPTY_ACTION,
                            Functions.emptyConsumer()
                        )
                    // DELETE_UNKNOWN is reported as success without touching the local record.
                    HttpResultCode.DELETE_UNKNOWN -> listener?.onSuccess(currentCode)
                    else -> listener?.onFailure(
                        currentCode, Exception("delete material failed")
                    )
                }
            } catch (e: Exception) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "deleteMaterial failed error = $e")
                }
                e.printStackTrace()
                listener?.onFailure(HttpResultCode.UNKNOWN, e)
            }

        }


        /**
         * On a network failure the local outcome depends on the repository's sync state. If it
         * reports true, the record is deleted locally at once; otherwise it is kept, marked
         * inactive and dirty.
         */
        @Suppress("LocalVariableName")
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            val logger = Logger
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "delete onFailure t = $t")
            }
            MaterialRepository.getSyncState(material)
                .observeOn(Schedulers.io())
                .subscribe(
                    object : Consumer<Any> {
                        override fun accept(o: Any) {
                            // The sync state arrives as Any and is cast to Boolean. Any other
                            // value would throw inside this consumer.
                            val isUnSync = o as Boolean
                            if (logger.isLoggable(Log.INFO, null)) {
                                logger.log(
                                    4, null, null,
                                    "delete isUnSync = $isUnSync"
                                )
                            }
                            // A material the repository reports as unsynced is deleted locally at
                            // once, and the DeleteFile consumers notify the listener through this
                            // callback.
                            if (isUnSync) {
                                MaterialRepository.deleteMaterial(
                                    material
                                )
                                    .observeOn(Schedulers.io())
                                    .subscribe(
                                        DeleteFileSuccessConsumer(this@DeleteCallback),
                                        DeleteFileErrorConsumer(
                                            this@DeleteCallback
                                        ),
                                        Functions.EMPTY_ACTION,
                                        Functions.emptyConsumer()
                                    )
                            } else {
                                // Otherwise the record is kept but set inactive and dirty, with
                                // updateTime set to now, so it is left pending deletion on the
                                // server.
                                material.active =
                                    false
                                material.dirty =
                                    true
                                material.updateTime = System.currentTimeMillis()
                                // The listener is notified through DeleteCountConsumer after
                                // countMaterial emits.
                                MaterialRepository.countMaterial(
                                    material
                                ).subscribe(
                                    DeleteCountConsumer(
                                        this@DeleteCallback
                                    ),
                                    Functions
                                        .ERROR_CONSUMER, Functions
                                        .EMPTY_ACTION,
                                    Functions
                                        .emptyConsumer()
                                )
                            }
                        }
                    },
                    Consumer { throwable: Any? ->
                        listener?.onFailure(
                            HttpResultCode.UNKNOWN,
                            throwable as Throwable?
                        )
                        // An error from getSyncState has already been passed to the listener
                        // above; it is only logged here.
                        if (logger.isLoggable(Log.INFO, null)) {
                            logger.log(
                                4, null, null,
                                "delete getSyncState error = $throwable"
                            )
                        }
                    },
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )

        }
    }

    /**
     * Disposes every download subscribed so far. The composite stays usable for later downloads.
     */
    fun clearDownloads() {
        try {
            // clear() disposes every download added so far; later downloads can still be added to
            // the same composite.
            disposables.clear()
        } catch (e: Throwable) {
            // Any Throwable from clearing is only logged, so this method never throws to its
            // caller.
            val logger = Logger
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(
                    4, null, null,
                    "clearDownload exception = $e"
                )
            }
            e.printStackTrace()
        }
    }

    /**
     * Used only by the size-limit branch of uploadFullData. It ignores the value emitted by
     * countMaterial and reports the fixed limit code.
     */
    private class SingleFileLimitConsumer constructor(
        private val listener: DeleteResultCallback?
    ) : Consumer<Any> {

        override fun accept(o: Any) {
            val logger = Logger
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "upload material exceed_single_file_limit")
            }
            // The throwable is null on this path, so listeners must handle a null exception for
            // EXCEED_SINGLE_FILE_LIMIT.
            listener?.onFailure(HttpResultCode.EXCEED_SINGLE_FILE_LIMIT, null)
        }
    }
}
