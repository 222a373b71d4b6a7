/*
 * Checks the server for a newer version of the open note and hands the result to the main thread.
 * It returns quietly when there is no guid, the content class is EXCLUDED, the fragment asks to
 * skip, the local note is dirty or state 25 is set. Equal update sequence numbers mean the note is
 * current; otherwise the content hashes decide in RefreshOnMainThread between a note-info update
 * and a reload. Any throwable is logged and, with showFallback, a reload is posted.
 */
package com.evernote.ui.note

import android.text.TextUtils
import content.ContentClasses
import java.util.Arrays
import notestore.NoteStoreClientFactory

internal class SmartNoteRefreshTask(
        val fragment: SingleNoteFragment,
        val showFallback: Boolean
) : Runnable {
    override fun run() {
        try {
            if (fragment.guid == null) {
                return
            }
            if (TextUtils.equals(fragment.account.uiHelper.getContentClass(fragment.guid, fragment.isLinkedNote),
                            ContentClasses.EXCLUDED.value())) {
                return
            }
            if (fragment.shouldSkipRefresh()) {
                return
            }
            if (fragment.account.uiHelper.isDirty(fragment.guid, fragment.isLinkedNote)
                    || fragment.checkState(25)) {
                return
            }
            //向服务端查询
            val note = NoteStoreClientFactory.getInstance().getNote(fragment.account, fragment.guid)
            val currentUsn = fragment.account.uiHelper.latestUsn(fragment.guid, fragment.isLinkedNote)
            if (note.updateSequenceNum == currentUsn) {
                // onNoteUpToDate runs here on the calling thread, not through mHandler as the
                // other results do.
                fragment.onNoteUpToDate()
                return
            }
            val bSameContent = Arrays.equals(note.contentHash, fragment.contentHash)
            SingleNoteFragment.LOG.logDebug("smartNoteUpdate: refresh, server usn =" + note.updateSequenceNum + " currentUsn = " + currentUsn + " bSameContent=" + bSameContent, null)
            fragment.mHandler.post(RefreshOnMainThread(this, bSameContent))
        } catch (e: Throwable) {
            SingleNoteFragment.LOG.logError("smartNoteUpdate: fail", e)
            if (showFallback) {
                fragment.mHandler.post(RefreshFailureFallback(this))
            }
        }
    }

}
