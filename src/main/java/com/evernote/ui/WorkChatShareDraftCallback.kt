/*
 * When the draft is done, posts StartShareActivityRunnable to fragment.mHandler, which reads this
 * callback's intent.
 */
package com.evernote.ui

import android.content.Intent
import com.evernote.note.composer.draft.Draft

internal class WorkChatShareDraftCallback( val shareClick: WorkChatShareClickListener, val intent: Intent): Draft.DoneCallback {
    override fun onComplete() {
        shareClick.fragment.mHandler.post(StartShareActivityRunnable(this))
    }

}
