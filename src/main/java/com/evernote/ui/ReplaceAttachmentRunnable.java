/*
 * Replaces an attachment in a NewNoteFragment after its note has loaded. run posts a progress
 * dialog to the fragment's mHandler, then waits in awaitNoteLoaded. After the wait it posts the
 * replacement itself, and it logs both latch counts before and after the wait.
 */
package com.evernote.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

class ReplaceAttachmentRunnable implements Runnable {
    final NewNoteFragment owner;

    ReplaceAttachmentRunnable(NewNoteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        try {
            NewNoteFragment.LOG.debug("handleReplaceAttachmentResultWhenReady() 1: Wait for note to load. countDown:" +
                    owner.noteLoadedLatch.getCount() + "/" + owner.lockLoadLatch.getCount(), null);
            owner.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    owner.showProgressDialog3(3386);
                }
            });
            owner.awaitNoteLoaded();
            NewNoteFragment.LOG.debug("handleReplaceAttachmentResultWhenReady() 2: Wait for note to load. countDown:" +
                    owner.noteLoadedLatch.getCount() + "/" + owner.lockLoadLatch.getCount(), null);
            owner.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // replaceAttachment returns a string id to toast, or -1 for no message; the
                    // progress dialog is removed either way.
                    int strIdSuccess = owner.replaceAttachment();
                    owner.removeProgressDialog();
                    if (strIdSuccess != -1)
                        ToastUtils.showToastWithGravity(strIdSuccess, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                }
            });
        } catch (Exception e) {
            // Errors from the wait or the first post are logged and shown as an unknown-error
            // toast; an error inside the posted replacement is not caught here.
            NewNoteFragment.LOG.error("handleReplaceAttachmentResultWhenReady(): error:", e);
            ToastUtils.showToastWithGravity(R.string.unknown_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
    }
}
