/*
 * Scrolls the composer's view to the top, stores the resulting scroll position in the composer's
 * counter field, and logs it. A position of 0 opens the ink editor for the group. Otherwise the
 * composer's safeguard runnable is posted to check again.
 */
package com.evernote.note.composer.richtext;

import app.text.IntTextHelper;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import app.text.CommonUtils;

class ScrollRestoreTask implements Runnable {
    final RichTextComposerNative composer;
    final ResourceViewGroup group;

    ScrollRestoreTask(RichTextComposerNative richTextComposerNative, ResourceViewGroup resourceViewGroup) {
        this.composer = richTextComposerNative;
        this.group = resourceViewGroup;
    }

    @Override
    public void run() {
        // counter lives on the composer, so this position is shared with any other code reading
        // that field.
        this.composer.counter = this.composer.scrollViewToTop(this.group.getRootView(), true);
        IntTextHelper.appendIntAndLogDebug(CommonUtils.newStringBuilder("scrollPosition="), this.composer.counter, RichTextComposerNative.logger, null);
        // Open the editor once scrolling has settled, otherwise check again later.
        if (this.composer.counter == 0) {
            this.composer.startInkEditor(this.group);
            return;
        }
        // With a nonzero position the editor is not opened here; the safeguard runs on the
        // composer's handler after 1500 ms.
        this.composer.handler.postDelayed(this.composer.scrollSafeguardRunnable, 1500L);
    }
}
