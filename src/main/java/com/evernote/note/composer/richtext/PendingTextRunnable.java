/*
 * Main-thread task that passes the text held by a PendingTextThread to its composer's applyText.
 */
package com.evernote.note.composer.richtext;

class PendingTextRunnable implements Runnable {

    final PendingTextThread thread;

    PendingTextRunnable(PendingTextThread pendingTextThread) {
        this.thread = pendingTextThread;
    }

    @Override
    public void run() {
        thread.outer.applyText(thread.text);
    }
}
