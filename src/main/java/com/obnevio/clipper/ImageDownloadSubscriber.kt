/*
 * Downloads one image for the web clipper inside an RxJava Single and emits the cached file's path
 * and content type. The body is written to a .tmp sibling of cachePath and renamed into place only
 * after the write finishes. WebP responses are first re-encoded as PNG, falling back to the raw
 * bytes if that fails. The HTTP client and the URL rewriting come from the WebClipImageLoader that
 * created it, and exceptions or unsuccessful responses are emitted as errors.
 */
package com.obnevio.clipper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.evernote.Evernote
import com.evernote.util.DeviceUtils
import com.evernote.util.MimeTypeUtil
import com.evernote.util.UrlUtil
import com.obnevio.clipper.bean.ClipImageBean
import com.evernote.util.HttpHelper
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import okio.Okio

/**
 * description: 获取图片地址对应的文件并分发
 **/
internal class ImageDownloadSubscriber(
        private val clipper: WebClipImageLoader,
        private val cachePath: String,
        private val imageUrl: String,
        private val referer: String?
) : SingleOnSubscribe<ClipImageBean> {
    override fun subscribe(emitter: SingleEmitter<ClipImageBean>) {
        // Writing to a temporary path keeps a half-written download from appearing at cachePath.
        val tempPath = cachePath + ".tmp"
        try {
            val t1 = System.nanoTime()
            val absoluteUrl = UrlUtil.addSchemeIfMissing(imageUrl)
            // Running on clipper brings its stripWebpParams extension into scope, so the request
            // goes to the URL with webp query values removed.
            val request = HttpHelper.newRequestBuilder(clipper.run { absoluteUrl.stripWebpParams() })
            if (DeviceUtils.isDesktopMode()
                    || DeviceUtils.isDesktopMode()
            ) {
                //使用PC端User-Agent
                request.addHeader("User-Agent",
                    "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.1 Safari/605.1.15")
            } else {
                request.addHeader("User-Agent",
                    "Mozilla/5.0 (iPhone; CPU iPhone OS 13_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15E148 Safari/604.1")
            }
            request.addHeader("accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9")
            request.addHeader("accept-encoding",
                "gzip, deflate, br")
            // No-cache together with validators that match no real ETag or date leads the server
            // toward a full body instead of a 304.
            request.addHeader("Cache-Control", "no-cache, no-store, max-age=0")
            request.addHeader("If-None-Match", "x")
            request.addHeader("If-Modified-Since", "x")
            referer?.let {
                request.addHeader("Referer", referer)
            }
            val call = clipper.client.newCall(request.build())
            val response = call.execute()
            // Unsuccessful responses become an IOException carrying the status code; the finally
            // block still runs after the return.
            if (!response.isSuccessful()) {
                response.close()
                emitter.onError(IOException("HTTP Response code: ${response.code()}"))
                return
            }
            val responseBody = response.body()
            val tmpFile = File(tempPath)

            if (!tmpFile.exists()) {
                tmpFile.createNewFile()
            }
            var contentType: String? = null
            responseBody?.use {
                val mediaType = it.contentType()
                var isWebp = false
                if (mediaType != null) {
                    // A generic octet-stream type is replaced by a MIME type guessed from the URL;
                    // otherwise the type is rebuilt as type/subtype.
                    contentType = if (mediaType.subtype().endsWith("octet-stream")) {
                        MimeTypeUtil.getMimeTypeFromUri(Uri.parse(imageUrl), Evernote.getEvernoteApplicationContext())
                    } else {
                        "${mediaType.type()}/${mediaType.subtype()}"
                    }
                    // WebP is detected only from the Content-Type header, never from the URL or
                    // the bytes.
                    isWebp = mediaType.subtype().endsWith("webp")
                } else {
                    // With no Content-Type header the image is assumed to be JPEG.
                    contentType = "image/jpeg"
                }

                val length = it.contentLength()
                FileOutputStream(tempPath).use { stream ->
                    // webp 图片转成 png 保存，转换失败时按原始内容写入
                    if (isWebp) {
                        // The whole body is read into memory here because the bytes are used
                        // twice, for decoding and for the fallback write.
                        val bytes = it.bytes()
                        val converted = clipper.run {
                            // If decoding fails, or compress returns false, the original bytes
                            // are written instead; PNG is lossless, so quality 90 is ignored.
                            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            if (bitmap == null) {
                                info { "failed to convert webp to png" }
                                false
                            } else {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
                            }
                        }
                        // The PNG replaces the WebP body, and return@use leaves only the stream
                        // block, so the rename below still runs.
                        if (converted) {
                            stream.fd.sync()
                            clipper.info {
                                val t2 = System.nanoTime()
                                "convertWebp to png successfully, HTTP Response in ${(t2 - t1) / 1000000} ms, content-len = $length"
                            }
                            contentType = "image/png"
                            return@use
                        }
                        // compress may have written part of a PNG before failing, so the file is
                        // emptied first; truncate also moves the position back to 0, so the raw
                        // bytes start at the beginning.
                        stream.channel.truncate(0)
                        stream.write(bytes)
                        stream.fd.sync()
                        clipper.info {
                            val t2 = System.nanoTime()
                            "HTTP Response in ${(t2 - t1) / 1000000} ms, totalLen=${bytes.size}, content-len = $length"
                        }
                        return@use
                    }
                    // Non-WebP bodies are streamed straight to disk through Okio instead of being
                    // held in memory.
                    val buffer = Okio.buffer(Okio.sink(stream))
                    val totalLen = buffer.writeAll(it.source())
                    buffer.flush()
                    // sync pushes the data to storage before the file is renamed and reported.
                    stream.fd.sync()
                    buffer.close()
                    // Elapsed nanoseconds are divided by 1,000,000, e.g. 250,000,000 ns logs as
                    // 250 ms.
                    clipper.info {
                        val t2 = System.nanoTime()
                        "HTTP Response in ${(t2 - t1) / 1000000} ms, " +
                            "totalLen=$totalLen, " +
                            "content-len = $length"
                    }
                }
            }
            tmpFile.renameTo(File(cachePath))
            emitter.onSuccess(ClipImageBean(imageUrl, cachePath, contentType))
        } catch (e: Exception) {
            emitter.onError(e)
        } finally {
            // Any leftover .tmp file, from an error or an early return, is renamed to a
            // timestamped name and deleted; after a successful rename there is nothing to clean
            // up.
            try {
                val tmpFile = File(tempPath)
                if (tmpFile.exists()) {
                    val errorFile = File(tempPath + "_" + System.currentTimeMillis())
                    tmpFile.renameTo(errorFile)
                    errorFile.delete()
                }
            } catch (e: Exception) {
                clipper.error { "download:handler error deleting failed file, reason: $e" }
            }
        }
    }
}
