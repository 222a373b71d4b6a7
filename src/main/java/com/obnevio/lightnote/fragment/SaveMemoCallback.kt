/*
 * Saves a new memo from the editor content it receives. It stops early when the content is empty
 * or over the fragment's size limit. Otherwise it logs a tracking event labelled by whether a tag
 * is present, then creates the memo asynchronously with reordered images and an optional reference
 * id. On success it turns off autosave, deletes the unsaved draft, starts sync, posts a NEW_MEMO
 * event and goes back; on failure it shows a toast. saveInProgress is cleared on each early return
 * and at the end of the save callback.
 */
package com.obnevio.lightnote.fragment

import android.widget.Toast
import app.util.AppUtils
import bus.RxBus
import com.evernote.android.ce.memo.MemoEditorContentData
import com.obnevio.lightnote.R
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.repository.db.MemoSaver
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType

internal class SaveMemoCallback(
    private val fragment: MemoNewImgTextNoteFragment,
) : Function1<MemoEditorContentData, Unit> {

    override fun invoke(
        content: MemoEditorContentData,
    ) {
        if (content.isEmpty()) {
            fragment.saveInProgress.set(false)
            AppUtils.logInfo("轻记内容为空")
            return
        }
        val isEmptyTag = content.tag.isNullOrEmpty()
        // Tracking runs before the size check, so an oversized save is still counted as a save
        // click.
        LightNoteTracker.track(SaveMemoTrackingLambda(isEmptyTag))
        if (fragment.isMemoSizeExceeded(content)) {
            fragment.saveInProgress.set(false)
            return
        }
        // If hasReference is true but the fragment holds no reference, references is null, the
        // same as having no reference.
        val references = if (content.hasReference) {
            fragment.reference?.let {
                arrayListOf(it.id)
            }
        } else {
            null
        }
        val reorderedImages = fragment.reorderImages(content.images)
        MemoSaver.instance.createMemoAsync(
            fragment.activity,
            content,
            fragment.time,
            fragment.isReplenish,
            reorderedImages,
            references,
        ) { memoRelation ->
            AppUtils.logInfo("新建轻记结果：${memoRelation?.memo?.guid}")
            if (memoRelation == null) {
                Toast.makeText(fragment.requireActivity(), R.string.save_memo_failed, Toast.LENGTH_SHORT).show()
            } else {
                fragment.autoSaveEnabled = false
                MemoResourceStorage.deleteUnsavedNote()
                MemoSyncService.startSync()
                RxBus.getDefault().post(MemoEventBean(MemoOperateType.NEW_MEMO, memoRelation))
                fragment.activity?.onBackPressed()
            }
            fragment.saveInProgress.set(false)
        }
    }
}
