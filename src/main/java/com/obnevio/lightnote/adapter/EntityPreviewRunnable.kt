/*
 * Runnable that opens the memo image-and-text preview screen for an entity once its text view
 * shows exactly as many lines as maxLines allows. The shared previewing flag on the preview
 * activity is checked and then set before the activity starts, so a second run while a preview is
 * open does nothing. Memos whose file is reported missing are skipped.
 */
package com.obnevio.lightnote.adapter

import android.view.View
import android.widget.TextView
import com.evernote.android.room.entity.EntityData
import com.obnevio.lightnote.activity.MemoImgTextNotePreviewActivity
import app.prefs.isMissingMemoFile
import intents.DialogHelper

internal class EntityPreviewRunnable(
    private val holder: EntityFeedsAdapter.VH,
    private val textView: TextView,
    itemView: View,
    private val entity: EntityData,
) :
    Runnable {
    override fun run() {
        // layout is null until the view has been laid out, so a run before layout does nothing.
        if (textView.layout != null && textView.layout.lineCount == textView.maxLines) {
            val activity = holder.adapter.activity
            val guid = entity.memoGuid
            if (!MemoImgTextNotePreviewActivity.previewing.get()) {
                if (!isMissingMemoFile(guid)) {
                    MemoImgTextNotePreviewActivity.previewing.set(true)
                    val intent = DialogHelper.createIntent(
                        activity,
                        MemoImgTextNotePreviewActivity::class.java,
                        arrayOf(
                            Pair(
                                "extra_memo_guid",
                                guid
                            )
                        )
                    )
                    activity.startActivity(intent, null)
                }
            }
        }
    }
}
