/*
 * Starts content loading once a resource count arrives. With a positive debug ContentDelayConfig,
 * the next step is posted on handler2 after that many milliseconds through DelayedLoadRunnable;
 * otherwise ContentLoadRunnable goes to updateCount at once.
 */
package com.evernote.note.composer.richtext;

import callback.AttachmentSaveCallback;
import com.evernote.AppPrefs;

class ResourceLoadCallback implements AttachmentSaveCallback<Integer> {
    final RichTextComposerCe editor;
    final RichTextComposer.ComposerHost listener;

    ResourceLoadCallback(RichTextComposerCe outer, RichTextComposer.ComposerHost listener) {
        editor = outer;
        this.listener = listener;
    }

    @Override
    public void accept(Integer count) {
        long delay = AppPrefs.Debug.ContentDelayConfig.getValue();
        if (delay > 0L) {
            editor.handler2.postDelayed(new DelayedLoadRunnable(this, count), delay);
        } else {
            editor.updateCount(new ContentLoadRunnable(this));
        }
    }
}
