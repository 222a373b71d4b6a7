/*
 * Builds the action delegate for the memo more-menu popup: a MemoOperator bound to the popup's
 * activity reacts to finished operations. A copy puts the popup's share URL on the clipboard and
 * shows a toast. A delete closes the preview screen if it is current and then closes the popup's
 * reference details.
 */
package com.obnevio.lightnote.dialog

import androidx.appcompat.app.AppCompatActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoImgTextNotePreviewActivity
import com.obnevio.lightnote.delegate.MemoActionDelegate
import com.obnevio.lightnote.delegate.MemoOperator
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import com.obnevio.utils.ActivityTracker

/**
 * Works as a factory function; each invoke builds a new delegate tied to the same popup.
 */
internal class MemoDelegateProvider(private val popup: MemoMoreMenuPopup) : () -> MemoActionDelegate {
    override fun invoke(): MemoActionDelegate {
        return MemoActionDelegate(
            MemoOperator(popup.activity as AppCompatActivity) { it: MemoEventBean ->
                when (it.operateType) {
                    MemoOperateType.COPY_MEMO -> {
                        // Copies the popup's share URL, not the memo text.
                        NetworkUtils.copyToClipboard(popup.activity, popup.getShareUrl())
                        ToastUtils.showToast(R.string.memo_dialog_item_copy_ok_desc)
                    }
                    MemoOperateType.DELETE_MEMO -> {
                        // Acts only when a current activity is tracked; with none, the reference
                        // details also stay open.
                        ActivityTracker.instance.currentActivity?.let {
                            // Finishes the current screen only when it is the image-text preview,
                            // so a delete started elsewhere leaves that screen open.
                            if (it is MemoImgTextNotePreviewActivity) {
                                it.finish()
                            }
                            popup.closeReferenceDetails()
                        }
                    }
                    else -> {

                    }
                }
            }
        )
    }
}
