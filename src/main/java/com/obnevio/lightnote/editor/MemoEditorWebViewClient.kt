/*
 * WebView client for the memo editor that serves content URLs through the ContentResolver and memo
 * resource URLs from a local cache, downloading them when needed. A memo resource is read from its
 * thumbnail or full file, checked against its expected hash and served only on a match; otherwise
 * the bytes are downloaded, written over the cache file and served. Any request it cannot answer
 * goes to the base class. Links whose scheme is not content, memo or file are handed to an
 * external app.
 */
package com.obnevio.lightnote.editor

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.annotation.RequiresApi
import com.evernote.Evernote
import com.evernote.android.edam.EDAMUtil
import com.evernote.ui.BaseWebViewClient
import com.evernote.util.FileNameUtils
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.DisplayUtil
import app.util.AppUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.util.HashMap

class MemoEditorWebViewClient : BaseWebViewClient() {
    /**
     * The WebResourceRequest and WebResourceError overload exists from API 23; the error is
     * logged, then passed to the base class.
     */
    @RequiresApi(23)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
       AppUtils.logWarn("【MemoEditorWebViewClient】Error occurred : ${error?.description}")
        super.onReceivedError(view, request, error)
    }

    /**
     * WebView calls this on a background thread; the file reads and download below block that
     * thread until they finish.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString()
        //拦截 content url
        if (DisplayUtil.isContentUri(url)) {
            val uri = Uri.parse(url)
            val type: String?
            var result = try {
                // If the resolver throws, result stays null and the request falls through to the
                // base class at the end.
                type = Evernote.getEvernoteApplicationContext().contentResolver.getType(uri)
                val inputStream = Evernote.getEvernoteApplicationContext().contentResolver.openInputStream(uri)
                WebResourceResponse(type, "UTF-8", inputStream)
            } catch (e: Throwable) {
                AppUtils.logWarn("【拦截图片请求】：uri失败：${uri.path}")
                null
            }
            result?.let {
                return it
            }
        }
        //拦截 memoRes url
        else if (DisplayUtil.isMemoUri(url)) {
            val memoRes = DisplayUtil.parseMemoRes(url)
            // A memo URL that DisplayUtil cannot parse is left to the base class.
            if (memoRes == null) {
                AppUtils.logWarn("【拦截图片请求失败】：未解析到memoRes:" + url)
                return super.shouldInterceptRequest(view, request)
            }

            val storage = MemoResourceStorage.instance
            //如果带缩略图hash，使用缩略图
            val isThumb = memoRes.thumbnailHash.let { it != null && it.isNotEmpty() }

            val file = isThumb.let {
                if (it) File(storage.getThumbnailFilePath(memoRes.memoGuid, memoRes)) else File(storage.getResourceFilePath(memoRes.memoGuid, memoRes))
            }

            val result = try {
                if (file.exists()) {
                    //文件存在并且hash校验通过，使用本地文件
                    var result: WebResourceResponse? = null
                    val bytes: ByteArray = file.readBytes()
                    // Hashes the whole file and compares its hex string with the expected hash; a
                    // mismatch or read error yields null, which leads to the download path.
                    val dataMD5Inner = EDAMUtil.hash(ByteArrayInputStream(bytes))
                    //校验图片文件
                    val newMD5: String = EDAMUtil.bytesToHex(dataMD5Inner)
                    val oldMD5 = isThumb.let {
                        if (it) memoRes.thumbnailHash else memoRes.hash
                    }
                    if (oldMD5 == newMD5) {
                        // Falls back to FileNameUtils when MimeTypeMap finds no extension; an
                        // unknown extension leaves mimeType null.
                        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.path).let {
                            if (it.isNullOrEmpty()) FileNameUtils.getFileExtension(file.path) else it
                        }
                        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                        result = WebResourceResponse(mimeType, "UTF-8", ByteArrayInputStream(bytes))
                    } else {
                        AppUtils.logWarn("【拦截图片请求】：hasThumbnail:$isThumb 本地文件hash校验失败：${file.path}")
                        result = null
                    }
                    result
                } else {
                    //文件不存在，走从服务端下载流程
                    AppUtils.logWarn("【拦截图片请求】：hasThumbnail:$isThumb 本地文件不存在${file.path}")

                    null
                }
            } catch (e: Throwable) {
                AppUtils.logWarn("【拦截图片请求】：hasThumbnail:$isThumb file失败：${file.path}")
                null
            }
            result?.let {
                return it
            }

            //如果走到这里，说明本地缓存资源文件有问题，请求fileByte流，保存到本地文件
            var result_02 = try {

                var result_02:WebResourceResponse? = null
                val bytes = storage.downloadResourceBytes(memoRes,isThumb)
                bytes?.let {
                    val headerMap = HashMap<String,String>().apply {
                        // Lets pages of any origin read this response.
                        this["Access-Control-Allow-Origin"] = "*"
                    }
                    // Here the MIME type comes from memoRes, not from the file extension as on the
                    // cached path.
                    val mimeType = memoRes.mime
                    val fileDirPath = storage.getMemoDirPath(memoRes.memoGuid)
                    // The memo directory must exist before the file can be created in it.
                    storage.ensureDirectory(fileDirPath)
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    // Overwrites the missing or stale cache file, so a later request can be served
                    // locally if the bytes match the hash.
                    file.writeBytes(it)
                    AppUtils.logInfo("【拦截图片请求】：hasThumbnail:$isThumb download写入缓存文件：${file.path}")
                    result_02 = WebResourceResponse(mimeType,"UTF-8",200,"OK",headerMap,ByteArrayInputStream(it))
 
                }?: run{
                    // A null download is only logged; result_02 stays null and the request goes to
                    // the base class.
                    AppUtils.logWarn("【拦截图片请求】：hasThumbnail:$isThumb 没有请求到bytes数据：${file.path}")
                }

                result_02
            } catch (e: Throwable) {
                AppUtils.logWarn("【拦截图片请求】：hasThumbnail:$isThumb download失败：${file.path}")
                null
            }
            result_02?.let {
                return it
            }
        }
        // Reached for URLs that are neither content nor memo, and for any branch above that
        // produced no response.
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        try {
            val scheme = Uri.parse(url)?.scheme
            if (scheme != null && scheme.isNotEmpty()) {
                // Local resource schemes keep the base class's handling.
                if (scheme == "content" || scheme == "memo" || scheme == "file") {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            url?.let {
                (view?.context)?.let {
                    try {
                        // Any other URL opens in an external app and true is returned so the
                        // WebView does not navigate; a missing handler is only printed.
                        val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        it.startActivity(viewIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
            return true
        } catch (e: Throwable) {
            AppUtils.logError("MemoEditorWebViewClient shouldOverrideUrlLoading onFailure", e)
        }
        return super.shouldOverrideUrlLoading(view, url)
    }
}
