/*
 * Background thread that waits up to 500 ms on the composer's restoreLock while focus is pending,
 * then posts a PendingTextRunnable so applyText runs on the main-thread handler.
 */
package com.evernote.note.composer.richtext;

class PendingTextThread extends Thread {

    final RichTextComposer outer;

    final String text;

    PendingTextThread(RichTextComposer outer, String text) {
        super();
        this.outer = outer;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            synchronized (outer.restoreLock) {
                if (outer.focusPending) {
                    outer.restoreLock.wait(500L);
                }
            }
        } catch (InterruptedException e) {
        }

        // Runs whether the wait was notified, timed out or was interrupted.
        outer.handler.post(new PendingTextRunnable(this));
    }
}
