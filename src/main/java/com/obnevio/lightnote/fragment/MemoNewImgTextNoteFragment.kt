/*
 * Hosts the memo text editor and, while the soft keyboard is up, a child MemoRecordFragment panel
 * beneath it. When the keyboard is shown, the panel is attached or revealed and the fragment
 * switches to wrap-height mode. When it is hidden, the editor is blurred and asked for its content
 * through SaveMemoCallback, and saveInProgress lets only one such request run at a time. The
 * latest content pushed by the editor is written with the picked images to MemoResourceStorage on
 * stop, and onReady reads that unsaved note back into the editor. Every record state change
 * re-applies the editor height.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import android.widget.FrameLayout
import app.util.AppUtils
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.ce.memo.OnContentStatusChangeEvent
import com.evernote.android.ce.memo.OnReadyEvent
import com.obnevio.lightnote.R
import com.obnevio.lightnote.editor.MemoEditorComposer
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.RxUtils
import java.util.concurrent.atomic.AtomicBoolean

class MemoNewImgTextNoteFragment : BaseMemoEditorFragment() {
    /**
     * Built on first use; each record state change re-applies the editor height with the current
     * keyboard height, so the host picks up the panel's new size.
     */
    private val recordFragment: MemoRecordFragment by lazy {
        MemoRecordFragment().apply {
            setStateListener {
                this@MemoNewImgTextNoteFragment.setEditorHeight(this@MemoNewImgTextNoteFragment.softInputHeight)
            }
        }
    }

    /**
     * Last content pushed by the editor; it stays null until the first status change, and while
     * null onStop saves nothing.
     */
    private var contentData: MemoEditorContentData? = null
    internal var autoSaveEnabled = true

    /**
     * Read-only mode turns OCR on; leaving read-only turns OCR off and re-checks the container
     * height.
     */
    override fun setReadOnly(toReadonly: Boolean) {
        setOcrEnabled(toReadonly)
        if (!toReadonly) {
            checkContainerHeight()
        }
    }

    /**
     * Returns a height in pixels, not a layout id; in wrap-height mode it is the toolbar plus the
     * record panel's current height and is never capped.
     */
    override fun getPreviewLayoutRes(): Int {
        val fragmentNeedHeight = if (isWrapHeightMode()) {
            toolbarHeight + recordFragment.getPreviewLayoutRes()
        } else {
            // The keyboard height counts as at least statusBarPadding: keyboard 600, padding 80
            // and toolbar 120 give 720, and previewHeight is added when OCR is on.
            val contentHeight = if (softInputHeight < statusBarPadding) {
                statusBarPadding
            } else {
                softInputHeight
            } + toolbarHeight
            when (isOcrEnabled()) {
                true -> previewHeight
                else -> 0
            } + contentHeight
        }

        AppUtils.logInfo("getFragmentHeight isShowAudioRecord=${isWrapHeightMode()} showOcr=${isOcrEnabled()}")
        // With OCR off, the cap is the screen below the top margin minus pendingIndex or
        // minPreviewHeight: 2000 - 100 - 300 = 1600, so a need of 720 is returned unchanged.
        val maxFragmentHeight = if (isOcrEnabled()) {
            maxContainerHeight
        } else {
            screenHeight - contentTopMargin - if (isPendingIndex) {
                pendingIndex
            } else {
                minPreviewHeight
            }
        }
        AppUtils.logInfo("getFragmentHeight fragmentNeedHeight = $fragmentNeedHeight ; maxFragmentHeight = $maxFragmentHeight")
        return if (fragmentNeedHeight < maxFragmentHeight || isWrapHeightMode()) {
            fragmentNeedHeight
        } else {
            maxFragmentHeight
        }
    }

    override fun onReady(event: OnReadyEvent) {
        // A stored unsaved note replaces the default setup and its images are added back; with
        // none stored, the base class handles readiness.
        val unSavedNoteData = MemoResourceStorage.readUnsavedNote()
        if (unSavedNoteData == null) {
            super.onReady(event)
        } else {
            setReady(true)
            view?.findViewById<MemoEditorComposer>(R.id.memo_editor)?.setUp(
                content = unSavedNoteData.contentData?.content ?: "",
                images = unSavedNoteData.contentData?.images,
                tags = unSavedNoteData.contentData?.tag,
                reference = this.reference
            )

            if (!unSavedNoteData.imgs.isNullOrEmpty()) {
                images.addAll(unSavedNoteData.imgs)
            }

            checkContainerHeight()
        }
    }

    /**
     * Set before the editor is queried and never cleared in this class; it is internal, so the
     * save path elsewhere can read and reset it.
     */
    internal var saveInProgress = AtomicBoolean(false)

    override fun onKeyboardShown() {
        // set fragment to show
        setWrapHeight(true)
        setOcrEnabled(false)
        recordFragment.apply {
            reference = this@MemoNewImgTextNoteFragment.reference
            isReplenish = this@MemoNewImgTextNoteFragment.isReplenish
            // A replenished memo keeps the host's time; a new one is stamped with the current
            // time.
            time = if (isReplenish) this@MemoNewImgTextNoteFragment.time else System.currentTimeMillis()
        }
        requireView().findViewById<FrameLayout>(R.id.audio_record_frame).visibility = View.VISIBLE
        // Attach the record panel on first show, afterwards only reveal it
        val transaction = childFragmentManager.beginTransaction()
        if (!recordFragment.isAdded) {
            transaction.replace(R.id.audio_record_frame, recordFragment)
        } else {
            transaction.show(recordFragment)
        }
        transaction.commitAllowingStateLoss()

        setEditorHeight(softInputHeight)
    }

    override fun onKeyboardHidden() {
        // Repeated keyboard-hidden callbacks are ignored while a save is pending.
        if (saveInProgress.get()) {
            return
        }
        saveInProgress.set(true)
        requireView().findViewById<MemoEditorComposer>(R.id.memo_editor).blurEditor()
        requireView().findViewById<MemoEditorComposer>(R.id.memo_editor)
            .queryContent(SaveMemoCallback(this))
    }

    override fun onSaveRequested() {
        requireView().findViewById<FrameLayout>(R.id.audio_record_frame).visibility = View.GONE
        val transaction = childFragmentManager.beginTransaction()
        transaction.hide(recordFragment)
        transaction.commitAllowingStateLoss()
        // The stop counts as user-initiated, so the panel does not press back when its state turns
        // to not recording.
        recordFragment.stopRecording()
        setEditorHeight(softInputHeight)
    }

    override fun onStop() {
        if (autoSaveEnabled) {
            // The write runs on the IO thread, and the subscription has no handlers, so its result
            // and errors are not observed here.
            RxUtils.runOnIo {
                contentData?.let { MemoResourceStorage.saveUnsavedNote(it, images) } ?: Unit
            }.subscribe()
        }

        super.onStop()
    }

    override fun onContentStatusChanged(event: OnContentStatusChangeEvent) {
        contentData = event.toEditorContentData()
    }

    /** Once the editor is open, limits its pictures to what a memo may hold. */
    fun enableMemoByteLimit() = updateAddImageButton()

    fun setAutoSaveEnabled(enabled: Boolean) {
        autoSaveEnabled = enabled
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
