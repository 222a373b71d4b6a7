/*
 * Shows one memo in an image-and-text editor that switches between preview and edit mode and saves
 * changes. The activity-scoped `dirty` flag in `MemoEditableVM` is the edit-mode switch: an editor
 * click sets it, and hiding the keyboard saves and clears it. After the editor reports ready, the
 * memo is fetched by the guid in the arguments and delivered through `memoRelationLiveData`.
 * Content changes feed `MemoAutoSaveVM`, which `onStop` flushes immediately unless `onLoaded` set
 * `skipAutoSave` first.
 */
package com.obnevio.lightnote.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.ce.memo.OnContentStatusChangeEvent
import com.evernote.android.ce.memo.OnReadyEvent
import com.evernote.android.room.entity.MemoRelation
import com.evernote.util.ActivityHelper
import com.evernote.android.room.entity.TagStatus
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoAggregateTagActivity
import com.obnevio.lightnote.editor.MemoEditorComposer
import com.obnevio.lightnote.repository.db.MemoUpdater
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.viewmodel.MemoAutoSaveVM
import com.obnevio.lightnote.viewmodel.MemoEditableVM
import com.obnevio.lightnote.viewmodel.MemoImgTextDetailVM
import app.util.AppUtils
import java.io.File

class MemoImgTextNoteDetailFragment : BaseMemoEditorFragment() {

    /**
     * Shared with the activity, so other fragments see the same `dirty` edit-mode state.
     */
    internal val editableViewModel: MemoEditableVM by activityViewModels()
    private val detailViewModel: MemoImgTextDetailVM by activityViewModels()
    /**
     * Fragment-scoped, so its pending saves end with this fragment; `onDestroy` stops it.
     */
    internal val autoSaveViewModel by viewModels<MemoAutoSaveVM>()

    override fun getPreviewLayoutRes(): Int = screenHeight

    lateinit var memoRelation: MemoRelation

    /**
     * Set by `onLoaded` and cleared in `onResume` and `onStop`, so only the next stop after a load
     * skips the automatic save.
     */
    private var skipAutoSave = false

    // 是否处于编辑状态
    internal fun isEditable(): Boolean = editableViewModel.dirty.value ?: false

    override fun shouldShowPreview(): Boolean = isEditable()

    override fun setupListeners() {
        super.setupListeners()

        // Gives the auto-save view model the fragment's `images` collection.
        autoSaveViewModel.memoAddedImgs = images

        detailViewModel.memoRelationLiveData.observe(this, MemoRelationObserver(this))

        editableViewModel.dirty.observe(this, EditableObserver(this))

        requireView().findViewById<MemoEditorComposer>(R.id.memo_editor).setEditorClickListener {
            // Compares to false rather than testing for not-true, so a null `dirty` value never
            // enters edit mode here.
            if (editableViewModel.dirty.value == false) {
                editableViewModel.dirty.value = true
                LightNoteTracker.track {
                    setCategory("note_details")
                    setAction("click_edit")
                    setType("click")
                    setLabel("item_details")
                    setNoteId(activity?.intent?.getStringExtra("extra_memo_guid").orEmpty())
                }
            }
        }

        // The audio button stays visible but is disabled and dimmed to 0.6 alpha in this screen.
        requireView().findViewById<MemoEditorComposer>(R.id.memo_editor).mAudio.run {
            isEnabled = false
            alpha = 0.6f
        }
    }

    override fun initViews() {
    }

    /**
     * 键盘弹出的高度改变时
     */
    override fun onKeyboardHeightChanged(height: Int) {
        // Hidden fragments ignore keyboard changes so they don't resize a placeholder that isn't
        // on screen.
        if (!isVisible) return
        view?.findViewById<View>(R.id.placeholder_keyboard)?.let { v ->
            v.post(KeyboardHeightUpdater(this, height))
        }
    }

    override fun addImage(editorEvent: EditorImageData) {
        super.addImage(editorEvent)
        LightNoteTracker.track {
            setCategory("note_details")
            setAction("picture_preview")
            setType("click")
            setLabel("item_details")
            setNoteId(memoRelation.memo.guid)
        }
    }

    override fun onReady(onReadyEvent: OnReadyEvent) {
        // The flag must be set before loading, because `loadMemoFromArguments` does nothing while
        // `ready` is false.
        ready = true
        loadMemoFromArguments()
    }

    internal fun loadMemoFromArguments() {
        if (ready) {
            detailViewModel.fetchMemoRelationAndContent(arguments?.getString("extra_memo_guid"))
        }
    }

    override fun onBlur() {
    }

    fun onEditorHeightChanged(height: Int) {
    }

    override fun onLoaded() {
        skipAutoSave = true
        super.onLoaded()
    }

    override fun onKeyboardHidden() {
        // Without an attached activity or editor there is nothing to save, so the method returns
        // early.
        val editor: MemoEditorComposer =
            activity?.findViewById(R.id.memo_editor) ?: return
        editor.blurEditor()
        editor.queryContent { editorData ->
            if (editorData.isEmpty()) return@queryContent
            val contentUpdated = editorData.isContentUpdated || editorData.isImagesUpdated
            // True when the fragment had a reference and the editor content no longer contains
            // one, so removing a reference alone is enough to trigger a save.
            val referenceUpdated = reference.let { it != null && !editorData.hasReference }
            if (contentUpdated || referenceUpdated) {
                // Oversized content is dropped silently here; neither the memo nor the editor is
                // changed.
                if (isMemoSizeExceeded(editorData)) {
                    return@queryContent
                }
                MemoUpdater.updateMemoAsync(
                    memoRelation,
                    editorData,
                    ArrayList(images),
                    false
                )
            }
        }
        // Leaves edit mode whether or not anything was saved, and does not wait for the query
        // callback.
        editableViewModel.dirty.postValue(false)
        editor.setMenuVisible(false)
    }

    // Extra size: content file + image resources already stored with the memo
    override val extraMemoSize: Long
        get() {
            // Sums the content file length and the sizes of images that have no `albumFile`. For
            // example, a 2,000-byte file plus images of 500 and 300 bytes gives 2,800. Any
            // exception, such as an uninitialized `memoRelation`, yields 0.
            return runCatching {
                return@runCatching File(
                    MemoResourceStorage.getContentFilePath(memoRelation.memo.guid)
                ).length() + images.filter { imgWrapper ->
                    imgWrapper.albumFile == null
                }.sumOf { it.memoRes?.size?.toInt() ?: 0 }
            }.getOrNull() ?: 0L
        }

    override fun onDestroy() {
        autoSaveViewModel.stop()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // A true value means the page is going back, so the editor is blurred before the loading
        // flag is reset.
        val memoPageBack = detailViewModel.loadingLiveData.value ?: false
        if (memoPageBack) {
            activity
                ?.findViewById<MemoEditorComposer>(R.id.memo_editor)
                ?.blurEditor()
        }
        detailViewModel.loadingLiveData.postValue(false)
    }

    override fun onResume() {
        skipAutoSave = false
        // Returning to the screen resets the keyboard placeholder to zero height.
        view?.findViewById<View>(R.id.placeholder_keyboard)?.let { v ->
            v.post(KeyboardHeightUpdater(this, 0))
        }
        super.onResume()
    }

    override fun onStop() {
        // Saves immediately and starts sync only when a memo is loaded, its `deleted` status
        // equals `TagStatus.ORDINARY`, and no load just happened.
        if (hasMemoRelation() && memoRelation.memo.deleted == TagStatus.ORDINARY.value && !skipAutoSave) {
            autoSaveViewModel.scheduleSave(
                immediate = true,
                startSyncService = true
            )
        }
        skipAutoSave = false
        super.onStop()
    }

    /** Closes the editor panel back to the preview height. */
    fun animateEditor() = checkContainerHeight()

    fun hasMemoRelation() = ::memoRelation.isInitialized

    override fun setReadOnly(isPreview: Boolean) {
        // OCR is enabled only in preview mode; leaving preview also hides the keyboard.
        setOcrEnabled(isPreview)
        if (!isPreview) {
            ActivityHelper.hideKeyboard(requireActivity())
        }
    }

    override fun insertHtml(id: String) {
        // Removes the image whose guid matches the id and refreshes the add-image button; an
        // unknown id changes nothing.
        images.find { it.guid == id }?.let { image ->
            images.remove(image)
            updateAddImageButton()
        }
    }

    override fun onContentStatusChanged(editorEvent: OnContentStatusChangeEvent) {
        // Identical content is skipped, so repeated status events don't queue redundant saves.
        if (autoSaveViewModel.contentData?.sameContent(editorChangeContent = editorEvent) == true) {
            AppUtils.logInfo("【内容改变事件】内容相同，不保存了")
            return
        }
        if (autoSaveViewModel.syncServiceEnabled && !isMemoSizeExceeded(editorEvent.toEditorContentData())) {
            // Keeps the reference flag from the previous content data, because the change event is
            // converted without it.
            val referenced = autoSaveViewModel.contentData?.hasReference ?: false
            autoSaveViewModel.contentData = editorEvent.toEditorContentData(referenced)
            autoSaveViewModel.scheduleSave(immediate = false, startSyncService = false)
        }
    }

    // 当前笔记还可以添加的图片个数
    override val maxImageCount: Int
        get() {
        // Images with an `albumFile` are not counted. With a memo loaded that has 3 stored images,
        // this returns 9 − 3 = 6; before a memo is loaded it returns 9.
        return if (hasMemoRelation()) 9 - (images.filter { it.albumFile == null }.size) else 9
    }

    override fun onUrlClicked(id: String) {
        // Tags of a memo that has not synced can't be opened, so the user only sees the not-synced
        // message.
        if (memoRelation.memo.isDirty) {
            requireActivity().runOnUiThread {
                activity?.let { activity ->
                    Toast.makeText(
                        activity,
                        R.string.lightnote_not_sync,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            return
        }
        val tagRecord = memoRelation.memo.tags?.find { it.id == id }
        AppUtils.logInfo("$tagRecord")
        val tagLeaf = tagRecord?.getLeafTag()
        // A missing leaf tag or a `tagId` of 0 is treated as not yet synced and shows the same
        // message.
        if (tagLeaf == null || tagLeaf.tagId == 0L) {
            requireActivity().runOnUiThread {
                activity?.let { activity ->
                    Toast.makeText(
                        activity,
                        R.string.lightnote_not_sync,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } else {
            MemoAggregateTagActivity.startWithBelvoRo(
                activity,
                tagLeaf
            )
        }
    }

    companion object {
        /**
         * `loadMemoFromArguments` later reads the `extra_memo_guid` stored here.
         */
        fun newInstance(memoGuid: String, isWidgetMemoDetail: Boolean) =
            MemoImgTextNoteDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("extra_memo_guid", memoGuid)
                    putBoolean("extra_is_widget_memo_detail", isWidgetMemoDetail)
                }
            }
    }
}
