/*
 * Builds the draft for a new note, then hands the outcome to the fragment's handler. Draft
 * creation errors are caught and kept as text, and permissions and the template are checked. The
 * posted step releases lockLoadLatch and removes the progress dialog. It then exits, shows the
 * error, or sets up the note header.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.widget.Toast;

import app.text.CommonUtils;
import com.evernote.util.ToastUtils;

import java.util.Objects;

class NewNoteInitRunnable implements Runnable {

    final NewNoteFragment noteFragment;

    NewNoteInitRunnable(NewNoteFragment newNoteFragment) {
        this.noteFragment = newNoteFragment;
    }

    public void run() {
        boolean skipChecks;
        String error = null;
        try {
            // Catching here keeps the posted step running, so the latch is still released when
            // draft creation throws.
            this.noteFragment.createDraftObject(true);
        } catch (Exception e) {
            NewNoteFragment.LOG.logError(CommonUtils.newStringBuilder("Draft creation failure").append(e.toString()).toString(), e);
            error = e.toString();
        }
        // The later checks run only when refreshPermissions(false) and ensureTemplateLoaded() both
        // return true. Otherwise skipChecks ends up true.
        skipChecks = true;
        if (this.noteFragment.refreshPermissions(false)) {
            skipChecks = !this.noteFragment.ensureTemplateLoaded();
        }
        // Final copies are needed so the anonymous Runnable can capture them.
        final String error2 = error;
        final boolean skipChecks2 = skipChecks;
        this.noteFragment.mHandler.post(new Runnable() {

            public void run() {
                NewNoteFragment.LOG.logDebug("initNewNoteFromSavedInstance(): done! rich text countDown!", null);
                // The latch is counted down before any return, so threads waiting on it are freed
                // on every path.
                NewNoteInitRunnable.this.noteFragment.lockLoadLatch.countDown();
                NewNoteInitRunnable.this.noteFragment.removeProgressDialog();
                if (skipChecks2) {
                    return;
                }
                // A detached fragment exits drafts before the error or the draft is looked at.
                if (!NewNoteInitRunnable.this.noteFragment.isAttachedToActivity()) {
                    NewNoteInitRunnable.this.noteFragment.exitDrafts(true);
                } else if (!TextUtils.isEmpty(error2)) {
                    // The error text is shown as a long toast with recording turned off. The
                    // unsaved note is then discarded and the activity finished.
                    ToastUtils.ToastBuilder toastBuilder = new ToastUtils.ToastBuilder(error2, Toast.LENGTH_LONG);
                    toastBuilder.disableRecording();
                    toastBuilder.show();
                    NewNoteInitRunnable.this.noteFragment.discardUnsavedNoteAndExit();
                    NewNoteInitRunnable.this.noteFragment.finishActivity();
                } else if (NewNoteInitRunnable.this.noteFragment.draft == null) {
                    NewNoteInitRunnable.this.noteFragment.discardUnsavedNoteAndExit();
                    NewNoteInitRunnable.this.noteFragment.finishActivity();
                } else {
                    NewNoteInitRunnable.this.noteFragment.initNoteHeader();
                    // The pending title is only considered when the header's title view is still
                    // empty.
                    if (!TextUtils.isEmpty(NewNoteInitRunnable.this.noteFragment.pendingTitle) && TextUtils.isEmpty(NewNoteInitRunnable.this.noteFragment.noteHeaderView.titleView.getText())) {
                        NewNoteFragment newNoteFragment = NewNoteInitRunnable.this.noteFragment;
                        NoteHeaderView noteHeaderView = newNoteFragment.noteHeaderView;
                        newNoteFragment.getAccount();
                        String str = NewNoteInitRunnable.this.noteFragment.pendingTitle;
                        String str2 = NewNoteInitRunnable.this.noteFragment.pendingText;
                        boolean z = NewNoteInitRunnable.this.noteFragment.pendingFlag;
                        Objects.requireNonNull(noteHeaderView);
                    }
                    // Message 207 is sent only on this success path.
                    NewNoteInitRunnable.this.noteFragment.mHandler.sendEmptyMessage(207);
                }
            }
        });
    }
}
