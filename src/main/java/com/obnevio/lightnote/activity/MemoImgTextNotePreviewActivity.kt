/*
 * Shows a memo in a preview overlay that reuses the detail fragment with the widget flag off. It
 * tracks the view and labels the page as a grid or a list according to the saved layout style.
 * Tapping the background region backs out, and the more icon opens the memo menu popup once the
 * fragment has a relation. The shared previewing flag is cleared whenever the activity stops.
 */
package com.obnevio.lightnote.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToolbarUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.dialog.MemoMoreMenuPopup
import com.obnevio.lightnote.fragment.MemoErrorFragment
import com.obnevio.lightnote.fragment.MemoImgTextNoteDetailFragment
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.lightnote.viewmodel.MemoEditableVM
import java.util.concurrent.atomic.AtomicBoolean

class MemoImgTextNotePreviewActivity : EvernoteFragmentActivity() {

    companion object {
        /**
         * The flag is process-wide and atomic, so other threads can read or set it; in this class
         * it is only cleared, in onStop.
         */
        val previewing = AtomicBoolean(false)
    }

    override fun createFragment(): EvernoteFragment {
        val memoGuid = intent.getStringExtra(MemoImgTextNoteDetailActivity.EXTRA_MEMO_GUID)
        // Both a null and an empty guid yield the error fragment with no tracking.
        if (memoGuid.isNullOrEmpty()) {
            return MemoErrorFragment()
        }
        LightNoteTracker.track {
            category = "homepage"
            action = "preview_shown"
            label = "item_preview"
            type = "show"
            noteId = memoGuid
            // Only the STAGGERED_GRID style maps to "tag_view"; every other stored value counts as
            // "list_view".
            page = if (MemoPrefs.getMemoLayoutStyle() == LayoutMode.STAGGERED_GRID.type) {
                "tag_view"
            } else {
                "list_view"
            }
        }
        return MemoImgTextNoteDetailFragment.newInstance(memoGuid, false)
    }

    private val editableVm by viewModels<MemoEditableVM>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo_img_text_note_preview)
        ToolbarUtils.setSystemBarColors(this, ContextCompat.getColor(this, R.color.penkit_dialog_bg_half_transparent))
        // The preview starts with dirty set to false, whereas the detail activity takes this value
        // from its launch extra.
        editableVm.dirty.value = false
        findViewById<View>(R.id.view_response_cancel_click).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.iv_more).setOnClickListener { view ->
            val memoDetailFragment = mMainFragment as? MemoImgTextNoteDetailFragment ?: return@setOnClickListener
            if (!memoDetailFragment.hasMemoRelation()) {
                return@setOnClickListener
            }
            val relation = memoDetailFragment.memoRelation
            MemoMoreMenuPopup.show(this, relation, view)
            LightNoteTracker.track {
                category = "homepage"
                action = "click_item_menu"
                label = "item_preview"
                type = "click"
                noteId = relation.memo.guid
                page = if (MemoPrefs.getMemoLayoutStyle() == LayoutMode.STAGGERED_GRID.type) {
                    "tag_view"
                } else {
                    "list_view"
                }
            }
        }
    }

    override fun onStop() {
        // Clearing the flag in onStop rather than onDestroy resets it as soon as the preview is
        // hidden.
        previewing.set(false)
        super.onStop()
    }

    override fun isPinLockable(): Boolean {
        return false
    }
}
