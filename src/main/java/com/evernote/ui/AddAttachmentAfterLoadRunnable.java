/*
 * Runs off the main thread to add an attachment to the note being edited, once the note has
 * loaded. It waits on the fragment's load, then runs the fragment's copy step and the attachment's
 * bitmap step, then starts the asynchronous add. The fragment's endAction is called if the wait is
 * interrupted, and again once the add completes or fails.
 */
package com.evernote.ui;

import com.evernote.note.composer.Attachment;
import io.reactivex.functions.Action;
import threading.ThreadSchedulers;

/**
 * Blocks until the note has loaded, then copies and adds the attachment. Because of the wait it
 * should not run on the main thread.
 */
class AddAttachmentAfterLoadRunnable implements Runnable {

    final Attachment attachment;
    final String[] nameList;
    final NewNoteFragment noteFragment;
    final String[] typeList;

    AddAttachmentAfterLoadRunnable(NewNoteFragment newNoteFragment, Attachment attachment2, String[] nameList2, String[] typeList2) {
        this.noteFragment = newNoteFragment;
        this.attachment = attachment2;
        this.nameList = nameList2;
        this.typeList = typeList2;
    }

    public void run() {
        try {
            // The two latch counts are logged before and after the wait, to show which latch was
            // still holding.
            NewNoteFragment.LOG.logDebug("addAttachment(): Wait for note to load. countDown:" + this.noteFragment.noteLoadedLatch.getCount() + "/" + this.noteFragment.lockLoadLatch.getCount(), null);
            this.noteFragment.awaitNoteLoaded();
            NewNoteFragment.LOG.logDebug("addAttachment(): Note loaded!! countDown:" + this.noteFragment.noteLoadedLatch.getCount() + "/" + this.noteFragment.lockLoadLatch.getCount(), null);
        } catch (InterruptedException e) {
            NewNoteFragment.LOG.logError("addAttachment(): error encountered waiting for note to load", e);
            // Catching the exception cleared the thread's interrupt flag; setting it again lets
            // code further up the thread see the interrupt.
            Thread.currentThread().interrupt();
            // endAction is called here as on the normal path, then the method returns without
            // adding anything.
            this.noteFragment.endAction();
            return;
        }
        this.noteFragment.copyAttachmentLocally(this.attachment);
        // Called for its effect; the returned bitmap is not used.
        this.attachment.getFittedBitmap(false);
        // onErrorComplete turns failures into completion, so endAction runs whether or not the add
        // succeeded.
        this.noteFragment.addAttachmentAsync(this.attachment, this.nameList, this.typeList).subscribeOn(ThreadSchedulers.scheduler()).observeOn(ThreadSchedulers.scheduler()).onErrorComplete().subscribe(new Action() {

            @Override
            public void run() throws Exception {
                // Runs after the add completes, or fails, since onErrorComplete turns an error
                // into completion.
                AddAttachmentAfterLoadRunnable.this.noteFragment.endAction();
            }
        });
    }
}
