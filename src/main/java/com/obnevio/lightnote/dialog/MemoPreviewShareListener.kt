/*
 * Handles the share button on the memo preview dialog by opening the memo's more-menu popup and
 * logging a share event.
 */
package com.obnevio.lightnote.dialog

import android.view.View
import com.obnevio.lightnote.util.LightNoteTracker

class MemoPreviewShareListener(
    private val dialog: MemoImgTextNotePreviewDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // With no memoRelation set, the click does nothing, shows no popup and logs no event.
        dialog.memoRelation?.let { memoRelation ->
            MemoMoreMenuPopup.show(dialog.requireActivity(), memoRelation, v, onDismiss = {
                dialog.dismiss()
            })
            // The event is logged right after the popup is asked to show, and the popup's dismiss
            // callback closes the preview dialog.
            LightNoteTracker.track(MemoRelationShareAction(memoRelation))
        }

    }
}
