/*
 * Keeps per-account memo files on local disk and moves them to and from the server. Every path
 * hangs off one root, the log dir plus the account's userId, with a folder per memo guid holding
 * content.enml and resource files named hash-size.extension; a separate unsaved.note holds an
 * editor draft as JSON. Writers call ensureDirectory and createFile so the target exists, then
 * fill it; uploads read those paths back, hash the bytes and post multipart forms through
 * postServiceRequest. Downloads use a URL whose encoded JSON query names the resource by size and
 * hash, reading it into memory or streaming it into the resource file with progress callbacks.
 */
package com.obnevio.lightnote.repository.file

import androidx.annotation.WorkerThread
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.edam.EDAMUtil
import com.evernote.android.room.entity.MemoRes
import com.evernote.util.EncodingUtil
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.evernote.util.MimeTypeUtil
import com.google.gson.Gson
import com.obnevio.lightnote.bean.MemoImgWrapper
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.callApi
import com.obnevio.lightnote.util.MemoGsonUtil
import app.util.AppUtils
import app.device.LogcatLogger
import java.net.HttpURLConnection
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.net.URLEncoder
import android.util.Log

/**
 * Holds no fields of its own: every path is rebuilt from Global at call time, so results follow
 * whichever account is current when each method runs.
 */
object MemoResourceStorage {
    /** This store, as the callers that ask for its instance reach it. */
    @JvmStatic
    val instance: MemoResourceStorage get() = this

    /**
     * Recomputed on every call, never cached; trim strips whitespace only from the two ends of the
     * whole built string.
     */
    private fun getMemoResourceDir(): String = "${Global.file().getLogDir()}/lightnote/${Global.accountManager().getAccount().userId}/MemoResource".trim()

    private fun getUnsavedNotePath() = "${getMemoResourceDir()}/unsaved.note"

    fun deleteUnsavedNote() {
        // File.delete returns false without throwing when no draft exists, so calling this with
        // nothing saved has no effect.
        File(getUnsavedNotePath()).delete()
    }

    /**
     * Returns null both when no draft file exists and when reading or parsing fails, since every
     * Throwable is caught and logged; callers cannot tell the two cases apart.
     */
    fun readUnsavedNote(): UnSavedNoteData? = try {
        File(getUnsavedNotePath()).takeIf { it.exists() }
            ?.run {
                MemoGsonUtil.gson.fromJson(
                    InputStreamReader(FileInputStream(this), Charsets.UTF_8).use { it.readText() },
                    UnSavedNoteData::class.java
                )
            }
    } catch (e: Throwable) {
        AppUtils.logError("解析未保存轻记数据失败", e)
        null
    }

    /**
     * Replaces any earlier draft: createFile keeps an existing file and writeText overwrites its
     * contents with the JSON of the editor data plus the image list.
     */
    fun saveUnsavedNote(data: MemoEditorContentData, arr: MutableList<MemoImgWrapper>) =
        ensureDirectory(getMemoResourceDir())
            .run { createFile(getUnsavedNotePath()) }
            .run {
                val newData = UnSavedNoteData(data, arr)
                writeText(MemoGsonUtil.gson.toJson(newData))
            }

    /**
     * 获取资源下载链接
     */
    fun buildBinaryDataUrl(size: Long, hash: String?, mime: String, extension: String) =
        Gson().toJson(
            hashMapOf(
                "resourceSize" to size,
                "resourceHash" to hash,
                "mime" to mime,
                "isSharedMemo" to false,
                "extension" to extension
            )
        ).run(EncodingUtil::encodeUrl)
            .run { "${Global.accountManager().getAccount().info().serviceUrl}/files/common-services/binary-datas?serviceType=13&serviceData=$this" }

    /**
     * Takes size and hash from either the thumbnail or the full resource, while mime and extension
     * always come from the resource; the result is the binary-datas URL whose serviceData is the
     * URL-encoded JSON of those fields, with isSharedMemo always false.
     */
    fun buildResourceUrl(memoRes: MemoRes, isThumbnail: Boolean) =
        with(memoRes) { buildBinaryDataUrl(if (isThumbnail) thumbnailSize else size, if (isThumbnail) thumbnailHash else hash, mime, extension) }

    /**
     * Folder for one memo guid; deleteResourceDir removes it with everything inside.
     */
    fun getMemoDirPath(memoGuid: String) = "${getMemoResourceDir()}/$memoGuid/"

    fun getContentFilePath(memoGuid: String) = "${getMemoDirPath(memoGuid)}/content.enml"

    /**
     * Creates the folder and file if missing, then replaces the content; a null content leaves an
     * empty file rather than deleting it. Returns the File and logs the guid together with the
     * content.
     */
    @WorkerThread
    fun writeContentFile(memoGuid: String, content: String?) = ensureDirectory(getMemoDirPath(memoGuid))
        .run { createFile(getContentFilePath(memoGuid)) }
        .apply { writeText(content.orEmpty()) }
        .also { AppUtils.logInfo("写入轻记 guid = $memoGuid ; content = $content") }

    @WorkerThread
    fun deleteContentFile(memoGuid: String) {
        // A missing file is a no-op, and delete's boolean result is discarded.
        getContentFilePath(memoGuid)
            .run(::File)
            .takeIf(File::exists)
            ?.delete()
    }

    /**
     * The name comes from the resource alone, e.g. hash ab12, size 2048, extension png gives
     * ab12-2048.png, so resources with equal hash, size and extension in one memo map to the same
     * file.
     */
    fun getResourceFilePath(memoGuid: String, res: MemoRes) = with(res) { "${getMemoResourceDir()}/$memoGuid/${hash}-${size}.$extension" }

    /**
     * Same hash-size.extension scheme, taking hash and size from the thumbnail fields but the
     * extension from the resource.
     */
    fun getThumbnailFilePath(memoGuid: String, res: MemoRes) = with(res) { "${getMemoResourceDir()}/$memoGuid/${thumbnailHash}-${thumbnailSize}.$extension" }

    @WorkerThread
    fun copyResourceFile(memoGuid: String, memoRes: MemoRes, originFile: File) = ensureDirectory(getMemoDirPath(memoGuid))
        .run { createFile(getResourceFilePath(memoGuid, memoRes)) }
        .apply { FileUtils.copyFile(originFile, this) }

    @WorkerThread
    fun deleteResourceFile(memoGuid: String, res: MemoRes) {
        getResourceFilePath(memoGuid, res)
            .run(::File)
            .takeIf(File::exists)
            ?.delete()
    }

    @WorkerThread
    fun deleteResourceDir(memoGuid: String) {
        // Removes the memo folder with its content file and every resource; skipped when the
        // folder is absent.
        File(getMemoDirPath(memoGuid))
            .takeIf(File::exists)
            ?.run(FileUtils::deleteDirectory)
    }

    /**
     * 上传小记数据
     */
    @WorkerThread
    @Throws(IOException::class)
    fun uploadContent(memoGuid: String): ResponseJson<FileResultInfo> =
        with(getContentFilePath(memoGuid)) {
            val file = File(this)
            // A missing content file yields a response with code 0 and a message instead of
            // throwing.
            if (!file.exists()) {
                ResponseJson<FileResultInfo>().apply {
                    code = 0
                    message = "文件不存在"
                }
            } else {
                // The mime is guessed from the path and the extension fixed to enml; addResource
                // is false here and true in uploadResource, which is what separates the two
                // uploads in the request.
                val mime = MimeTypeUtil.getMimeTypeForFile(this)
                FileResRequestParam().also {
                    it.memoGuid = memoGuid
                    it.resourceHash = EDAMUtil.bytesToHex(EDAMUtil.hash(file.inputStream()))
                    it.resourceSize = file.length()
                    it.mime = mime
                    it.extension = "enml"
                    it.addResource = false
                }
                    .run { URLEncoder.encode(Gson().toJson(this), "utf-8") }
                    .let {
                        // The encoded JSON goes out twice: as the serviceData form field and as
                        // the serviceData query parameter passed to postServiceRequest.
                        MultipartBody.Builder().run {
                            setType(MultipartBody.FORM)

                            // serviceType is sent as a form field and also, through
                            // postServiceRequest's default of 13, as a query parameter.
                            addFormDataPart("serviceType", "13")
                            addFormDataPart("serviceData", it)

                            // The file part carries the generic multipart/form-data media type
                            // here, whereas uploadResource uses the resource's own mime.
                            addFormDataPart(
                                "file",
                                file.name,
                                RequestBody.create(MediaType.parse("multipart/form-data"), file)
                            )

                            postServiceRequest(build(), it)
                        }
                    }
            }
        }

    @WorkerThread
    fun writeResourceStream(memoGuid: String, memoRes: MemoRes, inputStream: InputStream) {
        // Writes to the resource path, overwriting any earlier file with the same hash-size name.
        ensureDirectory(getMemoDirPath(memoGuid))
        FileUtils.writeStreamToFile(
            inputStream,
            createFile(getResourceFilePath(memoGuid, memoRes))
        )
        AppUtils.logInfo("保存轻记资源:$memoGuid:${memoRes.hash}")
    }

    /**
     * Any exception, from building the URL to reading the body, is logged and turned into null; a
     * non-200 code or an empty body also gives null, so null alone does not say which step failed.
     */
    @WorkerThread
    fun downloadResourceBytes(
        memoRes: MemoRes,
        isThumbnail: Boolean
    ) = runCatching {
        with(memoRes) {
            // Falls back to the full resource when no thumbnail exists, even if one was asked for.
            if (isThumbnail && hasThumbnail())
                buildResourceUrl(this, true)
            else
                buildResourceUrl(this, false)
        }.run { ServiceFactory.getService(MemoResourceApi::class.java).download(this).execute() }
            .takeIf { it.code() == HttpURLConnection.HTTP_OK }
            ?.body()
            ?.bytes()
    }.onFailure { AppUtils.logError("请求图片资源失败", it) }
        .getOrNull()

    /**
     * execute blocks the calling thread, so every callback runs on the caller's thread before this
     * returns.
     */
    fun downloadResourceFile(
        memoRes: MemoRes,
        onProgress: ((Int) -> Unit)?,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // Always fetches the full resource, never the thumbnail, and writes to the path keyed by
        // memoRes.memoGuid.
        val url = buildResourceUrl(memoRes, false)
        val file = getResourceFilePath(memoRes.memoGuid, memoRes).let { File(it) }
        val api = ServiceFactory.getService(MemoResourceApi::class.java)
        // A thrown request and a null body both end in the final run block, which logs and calls
        // onFailure.
        runCatching { api.download(url).execute().body() }
            .onFailure { AppUtils.logError("请求文件资源失败", it) }
            .getOrNull()
            ?.run {
                var raf: RandomAccessFile? = null
                var inStream: InputStream? = null
                var input: BufferedInputStream? = null
                try {
                    val buff = ByteArray(1024 * 8)
                    var readLen: Int
                    var len = 0L
                    inStream = byteStream()
                    input = BufferedInputStream(inStream, buff.size)
                    // Preallocates to the reported length, or to memoRes.size when the server
                    // reports 0 or -1; e.g. contentLength -1 with size 50000 gives a 50000-byte
                    // file.
                    val rafLength = contentLength().takeIf { it > 0 } ?: memoRes.size

                    ensureDirectory(getMemoDirPath(memoRes.memoGuid))
                    // rwd mode writes file content synchronously to the device on each update;
                    // setLength truncates or extends, so a longer stale file is cut to the new
                    // length.
                    raf = RandomAccessFile(file, "rwd").apply {
                        setLength(rafLength)
                        seek(0)
                    }

                    var lastProgress: Int = 0
                    // Progress fires only when it rises by more than 4 points: after 5 the next
                    // call comes at 10, so onProgress may never receive 100.
                    val throttle = 4
                    while ((input.read(buff).also { readLen = it }) != -1) {
                        raf.write(buff, 0, readLen)
                        len += readLen.toLong()

                        // Percent is taken against the file's current length; writing past the
                        // preallocated size grows the file, and the divisor grows with it.
                        val progress = (len * 100 / raf.length()).toInt()
                        if (progress > 0 && progress - lastProgress > throttle) {
                            AppUtils.logInfo("请求文件资源 progress = $progress")
                            onProgress?.invoke(progress)
                            lastProgress = progress
                        }
                    }
                    // Flushes to the device before onSuccess so the callback sees the complete
                    // file.
                    raf.fd.sync()
                    onSuccess()

                } catch (e: Exception) {
                    if (LogcatLogger.isLoggable(Log.INFO, null)) {
                        LogcatLogger.log(Log.INFO, null, null, "writeToFile exception = $e")
                    }
                    // A failed read or write leaves the preallocated, partly written file in
                    // place.
                    onFailure()
                } finally {
                    try {
                        raf?.close()
                        inStream?.close()
                        input?.close()
                    } catch (e: Exception) {
                        if (LogcatLogger.isLoggable(Log.INFO, null)) {
                            LogcatLogger.log(Log.INFO, null, null, "download exception = $e")
                        }
                        onFailure()
                    }
                }
            } ?: run {
            AppUtils.logInfo("请求文件资源失败")
            onFailure()
        }
    }

    /**
     * 上传资源文件
     */
    @WorkerThread
    fun uploadResource(memoGuid: String, res: MemoRes): ResponseJson<FileResultInfo> {
        // Same missing-file response as uploadContent, for the resource path built from hash, size
        // and extension.
        val filePath = getResourceFilePath(memoGuid, res)
        val file = File(filePath)
        return if (!file.exists()) {
            ResponseJson<FileResultInfo>().apply {
                code = 0
                message = "文件不存在"
            }
        } else {
            // Unlike the content upload, this carries the resource guid and order and sets
            // addResource to true.
            FileResRequestParam().also {
                it.guid = res.guid
                it.memoGuid = memoGuid
                it.resourceHash = EDAMUtil.bytesToHex(EDAMUtil.hash(FileInputStream(filePath)))
                it.resourceSize = file.length()
                it.mime = MimeTypeUtil.getMimeTypeForFile(filePath)
                it.extension = res.extension
                it.order = res.order
                it.addResource = true
                // For audio mimes the duration is multiplied by 1000, e.g. a res.duration of 12 is
                // sent as 12000.
                if (MimeTypeUtil.isAudioMimeType(it.mime)) {
                    it.duration = res.duration * 1000
                }
            }.let { param ->
                MultipartBody.Builder().apply {
                    setType(MultipartBody.FORM)

                    addFormDataPart("serviceType", "13")
                    // The JSON is encoded twice, once for this field and once for the query
                    // parameter; both calls produce the same string.
                    addFormDataPart("serviceData", URLEncoder.encode(Gson().toJson(param), "utf-8"))

                    // The part's media type comes from res.mime, while the mime inside serviceData
                    // is guessed from the file path.
                    addFormDataPart("file", file.name, RequestBody.create(MediaType.parse(res.mime), file))
                }.build().let {
                    postServiceRequest(it, URLEncoder.encode(Gson().toJson(param), "utf-8"))
                }
            }
        }
    }

    /**
     * Both uploads go through here; serviceType defaults to 13 to match the form field, and the
     * response is whatever callApi makes of the Call.
     */
    private fun postServiceRequest(body: MultipartBody, serviceData: String? = null, serviceType: Int? = 13): ResponseJson<FileResultInfo> {
        val api = ServiceFactory.getService(MemoResourceApi::class.java)
        return callApi { api.uploadSingleFile(body, serviceData, serviceType) }
    }

    /**
     * Leaves an existing file untouched; createNewFile needs the parent folder to exist, which is
     * why callers run ensureDirectory first.
     */
    private fun createFile(path: String) = File(path).apply {
        if (!exists()) {
            createNewFile()
        }
    }

    /**
     * mkdirs also creates missing parents; its false result is ignored, so a failure shows up
     * later at createFile.
     */
    fun ensureDirectory(pathName: String) {
        File(pathName).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }
}
