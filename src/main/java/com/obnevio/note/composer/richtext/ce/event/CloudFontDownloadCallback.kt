/*
 * Mirrors one cloud font download into the state of its MaterialVip and hands the result to a
 * single callback. Starting sets downloading, progress updates downloadProgress as a fraction, and
 * the finished and failed paths each invoke the callback once, with a Font built from the saved
 * file or with null.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.Font
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import app.http.callback.FileDownloadCallback
import logging.Logger
import java.io.File
import android.util.Log

/**
 * Tracks the download of a single cloud font file and reports the resulting [Font] to [callback].
 */
class CloudFontDownloadCallback(
  private val fontHandler: CloudFontInfoHandler,
  private val vip: MaterialVip<CloudFont>,
  private val callback: (Font?) -> Unit,
  context: CeEventContext,
  path: String
) : FileDownloadCallback(path) {
  override fun onDownloaded(file: File) {
    // Progress is set to complete before the file is checked, so it stays at 1 even when the file
    // turns out to be missing.
    vip.downloadProgress = 1f
    if (file.exists()) {
      if (Logger.isLoggable(Log.INFO, null)) {
        Logger.log(Log.INFO, null, null, "GetCloudFontsInfoHandler_send download font info to ce")
      }
      callback(CloudFontInfoHandler.createFont(vip, file.path))
    } else {
      callback(null)
      if (Logger.isLoggable(Log.ERROR, null)) {
        Logger.log(Log.ERROR, null, null, "GetCloudFontsInfoHandler_not find cloud font file!")
      }
    }
    vip.downloading = false
  }

  override fun onProgress(
    exists: Long,
    total: Long,
    buffer: ByteArray,
    read: Int
  ) {
    // This is the fraction of bytes received so far; for example, 512 of 2048 bytes gives 0.25.
    vip.downloadProgress = exists.toFloat() / total
  }

  override fun onStart() {
    vip.downloading = true
    if (Logger.isLoggable(Log.INFO, null)) {
      Logger.log(Log.INFO, null, null, "GetCloudFontsInfoHandler_start download cloud font")
    }
  }

  override fun onFailure(
    errCode: Int,
    errMsg: String?
  ) {
    vip.downloadProgress = 0f
    vip.downloading = false
    callback(null)
    if (Logger.isLoggable(Log.ERROR, null)) {
      Logger.log(Log.ERROR, null, null,
        "GetCloudFontsInfoHandler_download cloud font error,statusCode:$errCode msg:$errMsg")
    }
  }

}
