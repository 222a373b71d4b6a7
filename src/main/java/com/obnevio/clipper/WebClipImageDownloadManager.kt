/*
 * Runs one background thread that works through the queued web clip attempts of an account: each
 * attempt is marked failed, finalized without images, or has its images downloaded and is then
 * finalized with them as attachments. After handing an attempt to its ClipNoteSaver, the thread
 * waits on a shared lock until the save callback reports back or one minute passes. startDownloads
 * uses an atomic flag so that only one download thread is started at a time. Calls made while a
 * thread runs set a restart flag, which reloads the queue once it drains or starts a new thread
 * after exit. If any clip finished without error, a sync is requested at the end.
 */
package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import com.evernote.client.Account
import com.evernote.client.SyncService
import com.evernote.clipper.ClipAttempt
import com.evernote.note.composer.Attachment
import com.evernote.util.FileUtils
import intents.DialogHelper
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import app.sync.parseSharedPayload
import java.io.File
import java.util.Queue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, so the companion's instance is the only object, and its flags are
 * shared by every caller.
 */
class WebClipImageDownloadManager private constructor() : AnkoLogger {

    companion object {
        @JvmStatic
        val instance = WebClipImageDownloadManager()
    }

    private val clipImageDownloader by lazy { WebClipImageLoader() }

    /**
     * True from a successful startDownloads until the thread's finally block clears it.
     */
    private val downloading = AtomicBoolean(false)
    /**
     * Guards the thread's waitForCallback and somethingUpdated flags, and carries the wait and
     * notify between the save callback and the thread.
     */
    private val lock = Object()
    /**
     * Set only when a thread is started, and read by the queue getter, so reading queue before the
     * first startDownloads throws UninitializedPropertyAccessException.
     */
    private lateinit var mAccount: Account
    private lateinit var mContext: Context

    private val restartRequested = AtomicBoolean(false)

    /**
     * Each read runs a new repository query and returns a new queue, so the thread reads it once
     * at start and again only on a restart.
     */
    private val queue: Queue<ClipAttempt>
        get() = ClipNoteRepository.getInstance().queryPostWechatWebClips(this.mAccount)

    fun startDownloads(account: Account, context: Context) {
        val x = this.downloading.compareAndSet(false, true)
        if (!x) {
            info { "WebClipImageDownloadManager is running, no need start." }
            // The account and context passed in this call are not stored, so the rerun uses the
            // ones from the call that started the thread.
            this.restartRequested.set(true)
            return
        } else {
            this.mAccount = account
            this.mContext = context
            ImageDownloadThread().start()
            info { "WebClipImageDownloadManager's download thread started." }
        }
    }

    private inner class ImageDownloadThread : Thread() {
        override fun run() {
            var somethingUpdated = false
            var waitForCallback = false
            // Runs when a saver finishes. Error-free results mark that a sync is needed, and every
            // result releases the thread's wait.
            val callback = object : ClipNoteSaver.ClipCallback {
                override fun onClipFinished(noteGuid: String, error: String?) {
                    synchronized(lock) {
                        if (null == error) {
                            somethingUpdated = true
                        }
                        waitForCallback = false
                        lock.notifyAll()
                    }
                }
            }
            try {
                var queue = this@WebClipImageDownloadManager.queue
                info { "there are ${queue.size} clip image download requests." }
                // Loops until interrupted or until the queue is empty and no restart is pending.
                while (!Thread.currentThread().isInterrupted) {
                    val currentAttempt = queue.poll()
                    if (null == currentAttempt) {
                        // A startDownloads call that arrived during the run is honoured by reloading the
                        // queue once it drains, instead of starting a second thread.
                        if (this@WebClipImageDownloadManager.restartRequested.compareAndSet(true, false)) {
                            info { "more download requested, load download request again." }
                            queue = this@WebClipImageDownloadManager.queue
                            continue
                        } else {
                            info { "No more clip images need download, so quit." }
                            break
                        }
                    }

                    // The flag is set before the saver starts. A callback that fires before the
                    // wait check then clears it, and the thread skips the wait instead of blocking
                    // for the full minute.
                    synchronized(lock) {
                        waitForCallback = true
                    }
                    val clipSaver = ClipNoteSaver(this@WebClipImageDownloadManager.mAccount, this@WebClipImageDownloadManager.mContext, currentAttempt)
                    // An attempt with no content file, or with no retries left, is saved as
                    // failed. Otherwise its image URLs decide between finalizing directly and
                    // downloading first.
                    if (!clipSaver.hasClipContentFile()) {
                        info { "there is no intermediate artifacts available for ${currentAttempt.noteGuid}" }
                        clipSaver.saveFailedClip(DraftSaveAction(clipSaver, callback))
                    } else if (!clipSaver.hasRetriesLeft()) {
                        info { "It has been reached the max attempt count for note ${currentAttempt.noteGuid}, so clip failed." }
                        clipSaver.saveFailedClip(DraftSaveAction(clipSaver, callback))
                    } else {
                        val imageUrls = clipSaver.readImageUrls()
                        if (imageUrls.isEmpty()) {
                            info { "no images are needed to download, so just finalize note draft." }
                            clipSaver.finalizeClip(null, callback)
                        } else {
                            info { "start downloading images for clipped note: ${currentAttempt.noteGuid}, ${imageUrls.size} images (duplication removed)" }

                            // Blocks until every URL has settled, so finalizeClip sees all files
                            // already on disk.
                            val resources = downloadImages(clipSaver, imageUrls)
                            info { "images are downloaded, finalizing note ${currentAttempt.noteGuid}, ${resources.size} image resources" }
                            clipSaver.finalizeClip(resources, callback)
                        }
                    }

                    //检测是否已经在 callback 中被结束等待，如果没有，则短暂等待一下
                    synchronized(lock) {
                        // The wait is bounded. After a minute without a callback, the thread moves
                        // on to the next attempt, and a late callback still sets the flags.
                        if (waitForCallback) {
                            info { "wait for time out" }
                            lock.wait(TimeUnit.MINUTES.toMillis(1))
                        } else {
                            info { "no need to wait for download time out." }
                        }
                    }
                }
            } catch (ex: Exception) {
                // InterruptedException from either wait also ends up here, which ends the loop.
                DialogHelper.logError(this@WebClipImageDownloadManager, "Something wrong happens during download clip images, error", ex)
            } finally {
                info { "ImageDownloadThread quits." }
                // Both flags are cleared even after an exception, so the next startDownloads starts a
                // fresh thread, and a restart requested meanwhile starts one right away.
                this@WebClipImageDownloadManager.downloading.set(false)
                // A restart requested after the last queue check is honoured here by starting a
                // new thread with the stored account and context.
                if (restartRequested.getAndSet(false)) {
                    startDownloads(this@WebClipImageDownloadManager.mAccount, this@WebClipImageDownloadManager.mContext)
                }
            }
            // Runs after the finally block, so a sync is requested even when the loop ended by an
            // exception.
            if (somethingUpdated) {
                info { "call SyncService to start sync." }
                SyncService.requestSync(null, "WebClipImageDownloadManager.ImageDownloadThread")
            }
        }
    }

    /**
     * 采用基于 lock + RxObservable 的方式等待所有图片下载结束，如果修改不当可能容易出bug，切记！
     * @return key:原文url，value：attachment
     */
    private fun downloadImages(clipSaver: ClipNoteSaver, imageUrls: List<String>): Map<String, Attachment> {

        // remainingCount counts URLs not yet settled, and the wait below depends on every branch
        // lowering it. needDownloadCount drops for URLs skipped as empty, pathless or undecodable,
        // and successCount counts files written or already present. These two only feed the log.
        // Example: with an empty URL, an existing file and one remote URL, remainingCount goes 3,
        // 2, 1 and reaches 0 when the remote load reports back, leaving needDownloadCount 2.
        var needDownloadCount = imageUrls.size
        var remainingCount = imageUrls.size
        var successCount = 0
        // Written from the download callbacks on the io scheduler, so writes go through the local
        // lock.
        val imageUrl2MimeType = mutableMapOf<String, String>()
        // This local lock shadows the class field and is separate from the one used for the clip
        // callback.
        val lock = Object()

        for (imgLink in imageUrls) {
            try {
                if (imgLink.isEmpty()) {
                    synchronized(lock) {
                        remainingCount--
                        needDownloadCount--
                        lock.notifyAll()
                    }
                    continue
                }

                val imageFilePath = clipSaver.getImageFilePath(imgLink)
                if (null == imageFilePath) {
                    info { "unable to download [$imgLink] as we are not able to get the file path for storing it." }
                    synchronized(lock) {
                        remainingCount--
                        needDownloadCount--
                        lock.notifyAll()
                    }
                } else {
                    val imageFile = File(imageFilePath)
                    // An existing non-empty file counts as a success without a fetch, so a retried
                    // attempt reuses images already downloaded.
                    if (imageFile.isFile && imageFile.length() > 0) {
                        info { "image [$imgLink] has been downloaded, skip download" }
                        synchronized(lock) {
                            remainingCount--
                            successCount++
                            lock.notifyAll()
                        }
                    } else if (imgLink.startsWith("data:", ignoreCase = true)) {
                        // Inline data URLs are decoded into a MIME type and bytes, which are
                        // written straight to the image path.
                        val binarySrc = parseSharedPayload(imgLink)
                        if (null == binarySrc) {
                            synchronized(lock) {
                                remainingCount--
                                needDownloadCount--
                                lock.notifyAll()
                            }
                            info { "error!Unable to process image url: $imgLink" }
                        } else {
                            synchronized(lock) {
                                imageUrl2MimeType[imgLink] = binarySrc.first
                            }
                            FileUtils.writeBytes(imageFilePath, binarySrc.second)
                            synchronized(lock) {
                                successCount++
                                remainingCount--
                                lock.notifyAll()
                            }
                        }
                    } else {
                        // The load runs asynchronously. Its success stores the MIME type under the
                        // URL that the downloaded image reports, and the result lookup below uses
                        // the original URL.
                        clipImageDownloader.load(imageFilePath, imgLink, clipSaver.clipInfo.sourceUrl)
                                .observeOn(Schedulers.io())
                                .subscribe({ downloadedImage ->
                                    synchronized(lock) {
                                        val mimeType = downloadedImage.mimeType
                                        if (!mimeType.isNullOrEmpty()) {
                                            imageUrl2MimeType[downloadedImage.url] = mimeType
                                        }
                                        successCount++
                                        remainingCount--
                                        lock.notifyAll()
                                    }
                                }, { ex ->
                                    DialogHelper.logError(this, "download [$imgLink] failed, skip it", ex)
                                    // A failed load settles the URL without counting a success.
                                    // Its file stays absent, so it is left out of the result.
                                    synchronized(lock) {
                                        remainingCount--
                                        lock.notifyAll()
                                    }
                                })
                    }
                }
            } catch (ex: Exception) {
                // The caught URL is settled so the wait below can still finish.
                DialogHelper.logError(this, "download clip image failed", ex)
                synchronized(lock) {
                    remainingCount--
                    lock.notifyAll()
                }
            }
        }

        synchronized(lock) {
            // Each wait is capped at one minute, but the loop checks again. It returns only once
            // remainingCount reaches 0.
            while (remainingCount > 0) {
                lock.wait(TimeUnit.MINUTES.toMillis(1))
            }
        }

        info { "image download completed: successCount = $successCount, needDownloadCount = $needDownloadCount" }
        // The result is built from the files on disk, not from the counters: any URL whose file
        // exists and is non-empty gets an attachment.
        val result = mutableMapOf<String, Attachment>()
        for (url in imageUrls) {
            if (url.isEmpty()) {
                continue
            }
            val imageKey = clipSaver.urlToKey(url)
            val path = clipSaver.getImageFilePath(url)
            if (path == null) {
                info { "unable to locate file path for $url" }
                continue
            }
            val file = File(path)
            if (file.isFile && file.length() > 0) {

                // For data URLs, the MIME type is parsed from the URL again, falling back to
                // image/jpeg.
                val isBase64 = url.startsWith("data:", ignoreCase = true)
                val mime = when (isBase64) {
                    true -> {
                        //解析得到文件类型
                        parseSharedPayload(url)?.first ?: "image/jpeg"
                    }
                    false -> {
                        // A stored MIME type wins; otherwise the suffix decides. For example,
                        // "a.png" gives image/png, while "a.png?x=1" matches no suffix and gives
                        // image/jpeg.
                        imageUrl2MimeType[url] ?: when {
                            url.endsWith("png") -> "image/png"
                            url.endsWith("gif") -> "image/gif"
                            url.endsWith("pjpeg") -> "image/pjpeg"
                            else -> "image/jpeg"
                        }
                    }
                }
                // The attachment is keyed by the original URL and uses the saver's key for this
                // URL and the file's current length.
                result[url] = Attachment(mContext, Uri.fromFile(file), 4, imageKey, mime, file.length(), null, null)
            }
        }

        return result
    }
}
