/*
 * Debounces memo auto-saves onto a dedicated background HandlerThread. scheduleSave posts a
 * message with what = 1 whose bundle carries the sync flag. The handler runs performSave, which
 * wraps the images in contentData and passes everything to MemoUpdater.updateMemoAsync. The caller
 * must set memoRelation, memoAddedImgs and contentData before a save runs, and stop ends the
 * thread.
 */
package com.obnevio.lightnote.viewmodel

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import androidx.lifecycle.ViewModel
import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.bean.MemoImgWrapper
import com.obnevio.lightnote.repository.db.MemoUpdater
import com.obnevio.lightnote.util.DisplayUtil
import logging.logError
import logging.logInfo
import java.util.Vector

class MemoAutoSaveVM : ViewModel() {

    /**
     * 执行实际的保存操作
     */
    private fun performSave(syncService: Boolean) {
        // Checked again when the save runs, so turning auto-save off also suppresses a save
        // already queued.
        if (!autoSaveEnabled) return
        // Any throwable is caught, so the save thread's looper keeps handling later messages.
        try {
            // With no content yet, the save is skipped.
            val contentData = this.contentData ?: return
            logInfo("【自动保存任务】开始执行")
            MemoUpdater.updateMemoAsync(
                memoRelation = memoRelation,
                data = contentData,
                preImages = buildImageWrappers(contentData.images),
                shouldSyncMemo = syncService
            )
        } catch (t: Throwable) {
            logError("【自动保存任务】执行异常", t)
        }
    }

    /**
     * Must be assigned before the first save runs; otherwise the access throws and the catch only
     * logs it.
     */
    lateinit var memoRelation: MemoRelation

    /**
     * Searched only for content-URI images, matching the wrapper guid against the image id.
     */
    lateinit var memoAddedImgs: Vector<MemoImgWrapper>

    /**
     * 当前编辑笔记内容数据
     */
    var contentData: MemoEditorContentData? = null

    var syncServiceEnabled = false

    /**
     * 是否启动自动保存
     */
    var autoSaveEnabled = true

    private val saveThread = HandlerThread("memo_auto_save", Process.THREAD_PRIORITY_BACKGROUND)

    private val saveWorker: Handler

    init {
        saveThread.start()
        // Bound to saveThread's looper, so performSave runs off the main thread, one message at a
        // time.
        saveWorker = object : Handler(saveThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 1) {
                    performSave(msg.data.getBoolean("message_data", false))
                }
            }
        }
    }

    private fun buildImageWrappers(images: List<EditorImageData>?): ArrayList<MemoImgWrapper>? {
        // A null or empty list yields null rather than an empty list.
        if (images.isNullOrEmpty()) {
            logInfo("【自动保存任务】没有图片")
            return null
        }
        val memoImgList = ArrayList<MemoImgWrapper>(images.size)
        images.forEach {
            // 如果图片数据是系统Content Uri
            if (DisplayUtil.isContentUri(it.url)) {
                // A content-URI image with no recorded wrapper is dropped from the result.
                memoAddedImgs.find { wrapper ->
                    wrapper.guid == it.id
                }?.also(memoImgList::add)
            } else if (DisplayUtil.isMemoUri(it.url)) {
                // Memo-URI images are rebuilt from the parsed resource; unparsable ones and any
                // other URL scheme are skipped.
                val memoRes = DisplayUtil.parseMemoRes(it.url)
                if (memoRes != null) {
                    memoImgList.add(MemoImgWrapper(null, memoRes))
                }
            }
        }
        logInfo(
            StringBuilder()
                .append("【自动保存任务】：")
                .append(
                    memoImgList.joinToString(
                        transform = { it.toString() + "\n" }
                    )
                )
                .toString()
        )
        return memoImgList
    }

    /**
     * 停止后台任务
     */
    fun stop() {
        logInfo("【自动保存任务】暂停任务")
        // quitSafely delivers messages already due and discards delayed ones, so a pending
        // 5-second save is lost.
        saveThread.quitSafely()
        saveWorker.removeCallbacksAndMessages(null)
    }

    /**
     * 触发自动保存；非立即保存且已有待执行的保存任务时跳过
     */
    fun scheduleSave(
        immediate: Boolean,
        startSyncService: Boolean
    ) {
        if (!autoSaveEnabled) return
        logInfo("【自动保存任务】立即启动：$immediate,启动同步服务：$startSyncService")
        val message = saveWorker.obtainMessage()
        message.what = 1
        val data = Bundle()
        data.putBoolean("message_data", startSyncService)
        message.data = data
        // An immediate save replaces any queued save, so at most one save is pending.
        if (immediate) {
            saveWorker.removeMessages(message.what)
            saveWorker.sendMessage(message)
        } else if (!saveWorker.hasMessages(message.what)) {
            // 5 秒后保存
            saveWorker.sendMessageDelayed(message, 5_000)
        }
    }

}
