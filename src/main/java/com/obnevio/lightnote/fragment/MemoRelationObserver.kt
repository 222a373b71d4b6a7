/*
 * Applies each emitted MemoRelation to the note detail fragment. A memo that is no longer ordinary
 * leads to a toast, a jump to the main activity if none is running, and closing the host activity.
 * Otherwise the relation is stored on the fragment and its auto-save view model, tags and
 * non-deleted images become editor data, and a preview of the first referenced memo is built when
 * that memo is still ordinary. The editor view is then set up and focused, and the fragment's
 * images list is rebuilt on every such emission.
 */
package com.obnevio.lightnote.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.ce.memo.EditorTagData
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.MemoRes
import com.evernote.android.room.entity.BelvoRoRecord
import com.evernote.android.room.entity.TagStatus
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.MemoImgWrapper
import com.obnevio.lightnote.editor.EditorCommand
import com.obnevio.lightnote.editor.MemoEditorComposer
import com.obnevio.lightnote.editor.ReferenceMemoData
import com.obnevio.lightnote.editor.ReferenceMemoImages
import com.obnevio.lightnote.ui.MemoMainActivity
import com.obnevio.lightnote.util.ImageLoadUtils
import com.obnevio.lightnote.util.MemoGsonUtil
import com.obnevio.lightnote.viewmodel.MemoAutoSaveVM
import com.obnevio.utils.ActivityTracker
import app.util.AppUtils

/**
 * LiveData observer whose value must be a MemoRelation; any other type makes the cast in onChanged
 * throw.
 */
internal class MemoRelationObserver : Observer<Any?> {
    private val fragment: MemoImgTextNoteDetailFragment

    constructor(fragment: MemoImgTextNoteDetailFragment) {
        this.fragment = fragment
    }

    override fun onChanged(o: Any?) {
        val memoRelation = o as MemoRelation
        if (memoRelation.memo.deleted != TagStatus.ORDINARY.value) {
            // The memo is no longer an ordinary one: tell the user and leave the detail page.
            val mActivity: BetterFragmentActivity = fragment.hostActivity
            val contentView: View = LayoutInflater.from(mActivity).inflate(R.layout.layout_toast_clip_result, null)
            val mTipText: TextView = contentView.findViewById(R.id.tv_content)
            mTipText.setText(R.string.light_note_detail_delete)
            val toast = Toast(mActivity)
            toast.setView(contentView)
            toast.duration = Toast.LENGTH_LONG
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()

            // Only starts MemoMainActivity when the tracked activity list holds none, so closing
            // this screen does not leave the user with no main screen.
            if (!ActivityTracker.instance
                    .activityList.any { activity1 -> activity1 is MemoMainActivity }
            ) {
                val host: Activity = fragment.requireActivity()
                val context: Context? = fragment.getContext()
                val openNewActivityIntent = Intent(context, MemoMainActivity::class.java)
                openNewActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                host.startActivity(openNewActivityIntent)
            }
            // Runs in every non-ordinary case, whether or not a main activity was started.
            fragment.activity?.finish()
        } else {
            fragment.memoRelation = memoRelation
            // In this branch deleted always equals ORDINARY, so dirty is always set to true here.
            fragment.editableViewModel.dirty
                .setValue(memoRelation.memo.deleted == TagStatus.ORDINARY.value)
            val memoRelationAutoSaveViewModel: MemoAutoSaveVM = fragment.autoSaveViewModel
            memoRelationAutoSaveViewModel.memoRelation = memoRelation
            // TextUtils.isEmpty treats null as empty, so auto-save stays off for both null and ""
            // content.
            fragment.autoSaveViewModel.autoSaveEnabled = (!TextUtils.isEmpty(memoRelation.memo.content))
            // Tags become EditorTagData from id and fullName; the result is null when there is no
            // relation or the memo has no tag list.
            val tags: ArrayList<EditorTagData>? =
                if (fragment.hasMemoRelation()) fragment.memoRelation.memo.tags
                    ?.mapTo(ArrayList()) { belvoRo: BelvoRoRecord ->
                        EditorTagData(
                            belvoRo.id,
                            belvoRo.fullName
                        )
                    } else null
            // Deleted resources are dropped and the rest ordered by MemoResTimeComparator; the
            // same ordering feeds both fragment.images and the editor images.
            val memoResources: List<MemoRes>? =
                if (fragment.hasMemoRelation()) fragment.memoRelation.resources
                    ?.filter { memoRes -> !memoRes.isDeleted }
                    ?.sortedWith(MemoResTimeComparator())
                else null
            // Cleared first so repeated emissions do not pile up duplicate wrappers.
            fragment.images.clear()

            val editorImages: ArrayList<EditorImageData>? = if (memoResources == null) null else {
                fragment.images.addAll(memoResources.map { res -> MemoImgWrapper(null, res) })
                memoResources.mapTo(ArrayList()) { res: MemoRes ->
                    EditorImageData(
                        res.guid,
                        "memo://" +
                                MemoGsonUtil.gson.toJson(res)
                    )
                }
            }
            val references: List<String>? = memoRelation.memo.references
            // Content length falls back to 0 for null content, and the last flag is true only when
            // the references list is non-empty.
            fragment.autoSaveViewModel.contentData = (
                MemoEditorContentData(
                    memoRelation.memo.content,
                    memoRelation.memo.summary,
                    false,
                    false,
                    editorImages,
                    tags,
                    memoRelation.memo.content?.length ?: 0,
                    references != null && !references.isEmpty()
                )
            )
            if (references != null && !references.isEmpty()) {
                val referenceMemoRelation: MemoRelation? = memoRelation.referenceMemoRelation
                // The preview is only built when the referenced relation exists and is ordinary;
                // otherwise fragment.reference is left as it was.
                if (referenceMemoRelation != null && referenceMemoRelation.memo
                        .deleted == TagStatus.ORDINARY.value
                ) {
                    var voiceDuration: String? = null
                    var content: String? = null
                    var images: ArrayList<ReferenceMemoImages>? = null
                    // Only the first reference guid is used, even if several are listed.
                    val referenceGuid: String = references.get(0)
                    if (ImageLoadUtils.isVoiceMemo(referenceMemoRelation)) {
                        // Voice memos show the first resource's duration followed by a
                        // double-quote character, for example 12 becomes 12".
                        voiceDuration =
                            StringBuilder().append(referenceMemoRelation.resources
                                    ?.firstOrNull()?.duration).append(
                                '"'
                            ).toString()
                    } else {
                        // Other memos show the summary plus one image per resource; unlike the
                        // main memo, these resources are neither filtered for deletion nor sorted.
                        content = referenceMemoRelation.memo.summary
                        val resources: List<MemoRes>? = referenceMemoRelation.resources
                        if (resources != null && !resources.isEmpty()) {
                            images = ArrayList()
                            for (res in resources) {
                                images.add(
                                    ReferenceMemoImages(
                                        res.guid,
                                        "memo://" +
                                                MemoGsonUtil.gson.toJson(res)
                                    )
                                )
                            }
                        }
                    }
                    AppUtils.logInfo("MemoImgTextNoteDetailFragment initData referenceMemoDataContent is $content ")
                    AppUtils.logInfo("MemoImgTextNoteDetailFragment initData referenceMemoDataVoiceDuration is $voiceDuration ")
                    AppUtils.logInfo("MemoImgTextNoteDetailFragment initData referenceMemoDataImages is " + images?.size + " ")
                    fragment.reference = (
                        ReferenceMemoData(
                            referenceGuid,
                            content,
                            voiceDuration,
                            images
                        )
                    )
                }
            }
            // The editor is only set up once the fragment has a view; null content is passed as an
            // empty string.
            val editor: MemoEditorComposer? = fragment.view?.findViewById(R.id.memo_editor)
            if (editor != null) {
                editor.setUp(
                    fragment.isEditable(),
                    memoRelation.memo.content ?: "",
                    editorImages,
                    tags,
                    true,
                    memoRelation.memo.createTime,
                    fragment.reference
                )
            }
            // When editable and OCR is off, the keyboard is hidden first and then the editor is
            // told to take focus.
            if (fragment.isEditable() && !fragment.isOcrEnabled()) {
                fragment.view?.findViewById<MemoEditorComposer>(R.id.memo_editor)
                    ?.hideKeyboard(false)
                fragment.view?.findViewById<MemoEditorComposer>(R.id.memo_editor)
                    ?.execCommand(EditorCommand.FOCUS, null)
            }
            // After the editor setup, wrappers matched by MemoImgWrapperHasImageFilter are
            // removed, then the add-image button is refreshed from the remaining list.
            fragment.images.removeAll(MemoImgWrapperHasImageFilter)
            fragment.updateAddImageButton()
        }
    }
}
