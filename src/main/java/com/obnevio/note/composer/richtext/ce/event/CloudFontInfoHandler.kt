/*
 * Answers an editor FontsInfo event by sorting each requested font into fonts already on disk,
 * fonts that need a download and fonts with no known material, then fetching the missing files one
 * at a time. The sorting runs on the io scheduler and its result is handled on the main thread,
 * where the download chain starts and a material sync is requested for unknown fonts. Each
 * download ends in a callback that adds the Font to fontList and polls the next queued entry.
 * fontList is changed from several threads, so every change holds its own lock.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.Evernote
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.Font
import com.evernote.android.ce.event.FontsInfo
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.TextHighlightUtil
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.sync.MaterialSyncService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger
import material.cache.MaterialManager
import app.theme.model.ThemeStatus
import app.theme.model.ThemeTier
import app.theme.model.ThemeType
import java.util.ArrayList
import java.util.LinkedList
import android.util.Log

/**
 * Resolves the cloud fonts requested by the editor, downloading the missing font files one by one.
 */
class CloudFontInfoHandler : CeEventHandler {

  companion object {
    @JvmStatic
    fun createFont(materialVip: MaterialVip<CloudFont>, fontPath: String?) = Font(materialVip.materialCode,
      "file:///$fontPath",
      materialVip.title, materialVip.hasPurchase, materialVip.status != ThemeStatus.PRODUCTION.status,
      materialVip.userLimitMap?.let { !it.isEmpty() && !it.containsKey(ThemeTier.VIP.type) } ?: false)

    /**
     * Downloads the head of the queue and, through the let callback, recurses for the next entry
     * once that download ends, so downloads run strictly one after another. The network check is
     * repeated at every step: when the network is gone, a toast is shown and the chain stops,
     * leaving the rest of the queue unfetched.
     */
    private fun downloadNextFont(
      handler: CloudFontInfoHandler,
      waitDownloadQueue: LinkedList<MaterialVip<CloudFont>>,
      context: CeEventContext
    ) {
      if (NetworkUtils.isNetworkUnavailable(Evernote.getEvernoteApplicationContext())) {
        ToastUtils.showToast(R.string.generic_communications_error)
        return
      }
      if (waitDownloadQueue.isEmpty()) {
        return
      }
      // The emptiness check just above guarantees that poll returns an entry here.
      val vip = waitDownloadQueue.poll()!!
      // Keeps the downloaded font and continues with the rest of the queue.
      val let: (Font?) -> Unit = { font ->
        if (font != null) {
          synchronized(handler.fontList) { handler.fontList.add(font) }
        }
        downloadNextFont(handler, waitDownloadQueue, context)
      }
      if (Logger.isLoggable(Log.ERROR, null)) {
        Logger.log(Log.ERROR, null, null, "GetCloudFontsInfoHandler_download font file!")
      }
      // Without an entity or a non-empty wordFormPackage there is nothing to download, so the else
      // branch feeds null to the callback, which skips this font and moves straight on to the next
      // one.
      if (vip.entity != null &&
        !TextHighlightUtil.isEmpty((vip.entity as CloudFont).wordFormPackage)) {
        MaterialManager.downloadMaterial(Evernote.getEvernoteApplicationContext(),
          (vip.entity as CloudFont).wordFormPackage,
          CloudFontDownloadCallback(handler, vip, let, context,
            MaterialManager.getMaterialFilePath(vip, Evernote.getEvernoteApplicationContext())))
      } else {
        if (Logger.isLoggable(Log.ERROR, null)) {
          Logger.log(Log.ERROR, null, null, "GetCloudFontsInfoHandler_download font  url is empty!")
        }
        let(null)
        vip.downloading = false
      }
    }
  }

  private val fontList: ArrayList<Font>

  init {
    fontList = ArrayList()
  }

  override fun matches(ceEvent: CeEvent): Boolean {
    return ceEvent is FontsInfo
  }

  override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    if (ceEvent is FontsInfo) {
      if (Logger.isLoggable(Log.INFO, null)) {
        Logger.log(Log.INFO, null, null, "GetCloudFontsInfoHandler_handle set could info event!")
      }
      Observable.create<CloudFontContainer> {
        val result = CloudFontContainer(ArrayList(), LinkedList(), ArrayList())
        synchronized(fontList) { fontList.clear() }
        if (ceEvent.fonts.isEmpty()) {
          it.onError(GetFontException(1, "receive ce font info empty!"))
        } else {
          ceEvent.fonts.forEach {
            // A font without a guid is looked up with an empty code, and a font with no matching
            // material goes to notExistFonts.
            val vip = MaterialManager.getMaterialByCode<CloudFont>(ThemeType.CLOUD_FONT, it.fontGuid ?: "")
            if (vip == null) {
              result.notExistFonts.add(it)
            } else {
              val localPath = MaterialManager.findLocalMaterialPath(vip, Evernote.getEvernoteApplicationContext())
              if (TextHighlightUtil.isEmpty(localPath)) {
                result.waitDownloadQueue.offer(vip)
              } else {
                result.fillFounts.add(createFont(vip, localPath))
              }
            }
          }
          it.onNext(result)
        }
        it.onComplete()
      }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          if (!it.fillFounts.isEmpty()) {
          }
          if (!it.waitDownloadQueue.isEmpty()) {
            if (Logger.isLoggable(Log.INFO, null)) {
              Logger.log(Log.INFO, null, null,
                "GetCloudFontsInfoHandler_${it.waitDownloadQueue.size} font file need download!")
            }
            synchronized(fontList) { fontList.clear() }
            downloadNextFont(this, it.waitDownloadQueue, context)
          }
          if (!it.notExistFonts.isEmpty()) {
            if (Logger.isLoggable(Log.INFO, null)) {
              Logger.log(Log.INFO, null, null,
                "GetCloudFontsInfoHandler_${it.notExistFonts.size} font file not found!")
            }
            MaterialSyncService.syncMaterials(ThemeType.CLOUD_FONT)
          }
        }, FontInfoErrorCallback)
    }
  }


  object FontInfoErrorCallback : Consumer<Throwable> {
    override
    fun accept(throwable: Throwable) {
      if (throwable is GetFontException) {
        if (throwable.errorCode == 1) {
          if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "GetCloudFontsInfoHandler_${throwable.errorMsg}")
          }
        } else {
          if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "GetCloudFontsInfoHandler_unknown error!")
          }
        }
      } else {
        if (Logger.isLoggable(Log.ERROR, null)) {
          Logger.log(Log.ERROR, null, null, "GetCloudFontsInfoHandler_get font info exception:${throwable}")
        }
      }
    }

  }
}
