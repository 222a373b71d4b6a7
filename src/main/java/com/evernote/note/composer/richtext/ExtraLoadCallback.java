/*
 * Ends the extra-loading path that ContentLoadCallback starts: when ExtraLoadTask delivers its
 * result, the composer's host listener, if one is set, is told to clear.
 */
package com.evernote.note.composer.richtext;

import callback.AttachmentSaveCallback;

class ExtraLoadCallback implements AttachmentSaveCallback {
    final ContentLoadRunnable.ContentLoadCallback callback;

    ExtraLoadCallback(ContentLoadRunnable.ContentLoadCallback outer) {
        callback = outer;
    }

    @Override
    public void accept(Object o) {
        String s = (String) o;
        RichTextComposer.ComposerHost l;

        if ((l = callback.outer.composer.listener) != null) {
            l.onCleared();
        }
    }
}
