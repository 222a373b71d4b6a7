/*
 * Posted by ResourceLoadCallback when a debug delay is set; when run, it starts the same
 * ContentLoadRunnable step through updateCount.
 */
package com.evernote.note.composer.richtext;

class DelayedLoadRunnable implements Runnable {
    final ResourceLoadCallback composer;

    DelayedLoadRunnable(ResourceLoadCallback outer, Integer count) {
        composer = outer;
    }

    @Override
    public void run() {
        ResourceLoadCallback composer = this.composer;
        composer.editor.updateCount(new ContentLoadRunnable(composer));
    }
}
