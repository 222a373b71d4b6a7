/*
 * Shows a progress dialog, builds the message intent and asks the fragment to save and sync with
 * WorkChatShareDraftCallback.
 */
package com.evernote.ui

import android.view.View
import com.evernote.util.ActionTracker

internal class WorkChatShareClickListener( val fragment: NewNoteFragment<*>): View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showProgressDialog2(3415)
        ActionTracker.trackAction(
            fragment.mActivity,
            "action-bar-share-workchat",
            "action.tracker.share.note.workchat"
        )

        val intent = fragment.createMessageIntent(null, 3825, true)
        // When saveNoteAndSync returns false, the dialog is dismissed and the intent is started
        // right here rather than in the callback.
        if (!fragment.saveNoteAndSync((false), false, WorkChatShareDraftCallback(this,
                intent))) {
            fragment.removeProgressDialog()
            fragment.startActivity(intent)
        }
    }
}
