/*
 * Background thread that calls setChanged(false, true) on the editor reached through the refresh
 * host's outer field.
 */
package com.evernote.note.composer.richtext;

class RichTextRefreshThread extends Thread {
    final RichTextComposerCe.ComposerRefreshHost owner;

    RichTextRefreshThread(RichTextComposerCe.ComposerRefreshHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.outer.setChanged(false, true);
    }
}
