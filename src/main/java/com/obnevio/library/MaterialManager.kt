/*
 * Turns shared file URIs into Material records and prepares them for storage and sync.
 * importMaterials runs one pipeline per entry. First, MaterialEntryEmitter resolves the file path
 * and size on an io thread. Next, the main thread rejects entries with no path or no size. Then
 * MaterialProcessEmitter runs prepareMaterial on an io thread to fill the id, name, MIME type, MD5
 * hash and media length. Finally, LocalDbInsertConsumer saves the result. All subscriptions are
 * collected in one CompositeDisposable that is returned to the caller. refreshAndUpload recomputes
 * the hash and size before MaterialSyncer uploads, and a single instance is shared through
 * getInstance.
 */
package com.obnevio.library

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.android.edam.EDAMUtil
import com.evernote.client.Account
import com.evernote.util.BundleUtils
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import com.obnevio.library.http.MaterialSyncer
import com.obnevio.lightnote.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger
import app.util.AppUtils2
import com.obnevio.library.constants.SyncState
import java.io.File
import java.util.ArrayList

class MaterialManager private constructor() {

    companion object {

        /**
         * Volatile together with the second null check inside synchronized lets the double-checked
         * lock publish a fully built instance. The unlocked first check avoids taking the lock
         * once the instance exists.
         */
        @Volatile
        private var instance: MaterialManager? = null

        fun getInstance(): MaterialManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = MaterialManager()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * 将传过来的Uri和Mime转换成[Material]对象
     * @param uriAndMimes
     */
    fun importMaterials(uriAndMimes: ArrayList<BundleUtils.UriAndMime>,
                        account: Account,
                        callback: SizeLimitCallback): Disposable {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "uriAndMimes.size = ${uriAndMimes.size}")
        }

        // 限制文件大小
        val sizeLimit = account.info().resourceSizeMax

        // Owns every subscription made below, including the nested per-material composites, so one
        // dispose call from the caller stops the whole import.
        val composite = CompositeDisposable()
        uriAndMimes.forEach { entry ->
            val emitter = MaterialEntryEmitter(entry, this, composite, sizeLimit, uriAndMimes, callback)
            // Resolution runs on io, while the checks below run on the main thread, where toasts
            // and the size callback are invoked.
            composite.add(Observable.create(emitter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Material> { material ->
                        if (material.fileUri != null) {
                            // Rejections are checked in order: first no resolved path, then a size
                            // of zero or less. For example, a material with resourceSize 0 shows
                            // the same toast as one with a missing path.
                            if (TextUtils.isEmpty(material.localFilePath)) {
                                ToastUtils.showToast(R.string.library_no_material_attached)
                            } else {
                                if (Logger.isLoggable(Log.INFO, null)) {
                                    Logger.log(Log.INFO, null, null, "resourceSize = ${material.resourceSize}")
                                }

                                if (material.resourceSize <= 0) {
                                    ToastUtils.showToast(R.string.library_no_material_attached)
                                } else {
                                    // An oversized file triggers onSizeExceeded but does not stop
                                    // processing. The material still goes through preparation and
                                    // saving below.
                                    if (material.resourceSize > sizeLimit) {
                                        callback.onSizeExceeded()
                                    }

                                    // A separate composite for this material's prepare and save
                                    // steps. LocalDbInsertConsumer adds the save subscription to
                                    // it, and it is itself added to the outer composite.
                                    val compositeDisposable = CompositeDisposable()
                                    val processEmitter = MaterialProcessEmitter(this, material)
                                    // prepareMaterial performs blocking file hashing and media
                                    // reads, so it is subscribed on io. The prepared material is
                                    // then delivered to the main thread for saving.
                                    compositeDisposable.add(Observable.create(processEmitter)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                                    LocalDbInsertConsumer(this, compositeDisposable, callback),
                                                    LogErrorConsumer))
                                    composite.add(compositeDisposable)
                                }
                            }
                        }
                    }, ErrorLogConsumer))
        }
        // Returned while the per-entry work is still pending, because every entry completes
        // asynchronously.
        return composite
    }

    /**
     * 重新计算hash与文件大小后同步数据
     * @param material
     * @param isDirty
     * @param isActive
     * @param callback
     */
    fun refreshAndUpload(material: Material,
                         isDirty: Boolean,
                         isActive: Boolean,
                         callback: DeleteResultCallback) {
        // 重新计算MD5
        val newResourceHash = EDAMUtil.bytesToHex(FileUtils.computeMd5(File(material.localFilePath)).digest)
        // 重新计算文件大小
        val fileSize = FileUtils.getFileSize(material.localFilePath)

        // hash与文件大小有变化时先更新再同步
        if (material.resourceHash == newResourceHash && material.resourceSize == fileSize) {
            // Both branches upload. The else branch first overwrites the stored hash and size, so
            // MaterialSyncer is always given values computed from the file as it is now.
            MaterialSyncer.uploadFullData(material, isDirty, isActive, callback)
        } else {
            material.resourceHash = newResourceHash
            material.resourceSize = fileSize

            MaterialSyncer.uploadFullData(material, isDirty, isActive, callback)
        }
    }

    /**
     * 补全[Material]的id、名称、后缀名、Mime、hash、时长、时间与同步状态等信息
     * @param material 需要处理的Material
     */
    fun prepareMaterial(material: Material) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "fileUri = ${material.fileUri}")
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "localFilePath = ${material.localFilePath}")
        }

        // ID
        if (TextUtils.isEmpty(material.materialId)) {
            // An existing id is kept, so preparing a material again does not change its identity.
            material.materialId = Evernote.generateUuid()
        }

        // 获取后缀名
        if (TextUtils.isEmpty(material.extension)) {
            // getFileExtensionFromUrl works on the path string, and it is used only when the
            // emitter supplied no extension.
            material.extension = MimeTypeMap.getFileExtensionFromUrl(material.localFilePath)
        }

        val file = File(material.localFilePath)
        // Uri.fromFile gives a file URI whose last path segment is the file name, which serves
        // below as the fallback name.
        val fileUri = Uri.fromFile(file)
        // lastPathSegment结尾不一定带后缀名
        var newLastPathSegment: String? = fileUri.lastPathSegment

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "file lastPathSegment = $newLastPathSegment")
        }

        // 名字为空时取文件名并去掉文件后缀
        if (TextUtils.isEmpty(material.name)) {
            // Example: the segment "talk.m4a" with extension "m4a" ends with ".m4a", so the name
            // becomes "talk". A segment without that suffix is kept whole.
            if (newLastPathSegment != null) {
                val extension = ".${material.extension}"
                if (newLastPathSegment.endsWith(extension)) {
                    newLastPathSegment = newLastPathSegment.substring(0, newLastPathSegment.length - extension.length)
                }
            }

            material.name = newLastPathSegment
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "material name = ${material.name}")
        }

        // 获取Mime
        if (TextUtils.isEmpty(material.mime)) {
            // The MIME type derived from the extension only fills a blank value.
            // AppUtils2.getMimeType then decides the final value from the extension and whatever
            // MIME type was found.
            material.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(material.extension)
        }

        material.mime = AppUtils2.getMimeType(material.extension, material.mime)

        // 设置MD5
        val newHash = EDAMUtil.bytesToHex(FileUtils.computeMd5(File(material.localFilePath)).digest)
        // The hash is always recomputed from the file contents as MD5 hex, replacing any earlier
        // value.
        material.resourceHash = newHash

        // 重设时长
        var duration = 0L
        var durationString: String? = null
        // Non-null assertion: a null extension at this point throws NullPointerException.
        val extension = material.extension!!
        // A case-insensitive match against the audio extension list chooses the audio branch.
        // Other files go through the video check, and files that are neither get no length set.
        val isAudio = app.text.TextJoinHelper.audioExtensionValues().any {
            extension.equals(app.text.TextJoinHelper.audioExtension(it), ignoreCase = true)
        }
        if (!isAudio) {
            val videoExtension = material.extension!!
            val isVideo = app.text.InfoLogHelper.videoExtensionValues().any {
                videoExtension.equals(app.text.InfoLogHelper.videoExtension(it), ignoreCase = true)
            }
            if (isVideo) {
                if (material.resourceHash != null) {
                    // The Glide load blocks on get() until the bitmap is decoded. prepareMaterial
                    // is called from MaterialProcessEmitter on an io thread, and a failed load is
                    // only logged before the duration is read.
                    try {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "generateCoverImageFile = " + material.localFilePath)
                        }
                        val bitmap: Bitmap = Glide.with(Evernote.getEvernoteApplicationContext())
                                .asBitmap()
                                .load(material.localFilePath)
                                .submit()
                                .get()
                    } catch (e: Throwable) {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, e, "generateCoverImageFile: failed")
                        }
                    }
                }
                val localFilePath = material.localFilePath
                if (!TextUtils.isEmpty(localFilePath)) {
                    val retriever = MediaMetadataRetriever()
                    try {
                        if (localFilePath != null) {
                            retriever.setDataSource(localFilePath)
                        }
                        // Duration metadata is a millisecond string. A failing data source is
                        // printed and leaves durationString null, so the length stays 0.
                        durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    } finally {
                        // release runs on every path, so the retriever is freed even after an
                        // exception.
                        retriever.release()
                    }
                    if (durationString != null) {
                        duration = durationString.toLong()
                    }
                }
                // Integer division truncates to whole seconds, so "125400" ms gives 125.
                material.videoLength = duration / 1000
            }
        } else {
            val localFilePath = material.localFilePath
            if (!TextUtils.isEmpty(localFilePath)) {
                val retriever = MediaMetadataRetriever()
                try {
                    if (localFilePath != null) {
                        retriever.setDataSource(localFilePath)
                    }
                    durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    retriever.release()
                }
                if (durationString != null) {
                    duration = durationString.toLong()
                }
            }
            // Same millisecond-to-seconds conversion as the video branch, stored as audioLength.
            material.audioLength = duration / 1000
        }

        // 设置创建时间、更新时间
        material.createTime = System.currentTimeMillis()
        // createTime and updateTime come from two separate clock reads and can differ slightly.
        // clientUpdateTime copies updateTime exactly.
        material.updateTime = System.currentTimeMillis()
        material.clientUpdateTime = material.updateTime

        // 设置状态
        material.status = Operation.CREATE.id

        // 设置Dirty状态
        material.dirty = true
        material.hasDirtyFile = true
        material.syncState = SyncState.UN_SYNC.id

        material.active = true

        // 设置用户ID
        material.accountId = Global.accountManager().account.userId.toString()
    }

    /**
     * Builds one Material per shared entry without touching the database. A resolved path yields
     * extension, MIME type, size and local-file fields, while an unresolved path yields a Material
     * carrying only the URI. Exactly one item is emitted, followed by completion.
     */
    private class MaterialEntryEmitter(val entry: BundleUtils.UriAndMime,
                                       processor: MaterialManager,
                                       disposable: CompositeDisposable,
                                       val sizeLimit: Long,
                                       val uriAndMimes: ArrayList<BundleUtils.UriAndMime>,
                                       val callback: SizeLimitCallback) : ObservableOnSubscribe<Material> {

        override fun subscribe(emitter: ObservableEmitter<Material>) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null,
                        "entry.uri = ${entry.uri}, entry.mime = ${entry.mime}")
            }
            val material = Material()
            val file = entry.uri
            // A null result means the URI could not be mapped to a path, and that case takes the
            // else branch.
            val filePath: String? = UriPathResolver.getPathFromUri(file)

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "filePath = $filePath")
            }

            if (filePath != null) {
                // Takes the text after the last dot: "/sdcard/a.b/clip.mp4" gives "mp4", and a
                // path with no dot yields the whole path.
                val extension = filePath.substringAfterLast(".")

                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "extension = $extension")
                }

                // Read on the io thread. The same value becomes resourceSize, which the
                // main-thread check in importMaterials compares against zero and the limit.
                val fileSize = FileUtils.getFileSize(filePath)
                if (fileSize <= 0 || fileSize > sizeLimit) {
                    // This mutates the caller's list on the main thread, removing entries of zero
                    // size or above the limit. The Material is still emitted.
                    AndroidSchedulers.mainThread().scheduleDirect { uriAndMimes.remove(entry) }
                }

                material.fileUri = entry.uri
                material.extension = extension
                material.mime = entry.mime
                material.resourceSize = fileSize
                material.localFilePath = filePath
                material.hasLocalFile = true

                emitter.onNext(material)
            } else {

                material.fileUri = entry.uri
                // filePath is null here, so localFilePath is empty and importMaterials shows the
                // no-material toast.
                material.localFilePath = filePath
                material.hasLocalFile = false
                emitter.onNext(material)
            }

            // Completes after the single emission, so each per-entry subscription ends on its own.
            emitter.onComplete()

        }
    }

    /**
     * Logs and swallows errors from an entry pipeline, so a failing entry ends only its own
     * subscription.
     */
    private object ErrorLogConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            Logger.logThrowable(Log.ERROR, null, throwable, null)
        }
    }
}
