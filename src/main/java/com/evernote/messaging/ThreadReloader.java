/*
 * Runnable that has the callback owner's messageThreadFragment load the thread whose id was fixed
 * at construction.
 */
package com.evernote.messaging;

class ThreadReloader implements Runnable {
    final MessageThreadFragment.ThreadCallback owner;
    final long threadId;

    ThreadReloader(MessageThreadFragment.ThreadCallback threadCallback, long j) {
        this.owner = threadCallback;
        this.threadId = j;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.messageThreadFragment.loadThread(this.threadId);
    }
}
