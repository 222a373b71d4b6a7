/*
 * Receives the result message after an ink attachment is handled, passes it to the editor's
 * parseStats with true, then logs the current selection.
 */
package com.evernote.note.composer.richtext;

import callback.AttachmentSaveCallback;

class InkAttachmentCallback implements AttachmentSaveCallback<String> {
    final RichTextComposerCe editor;

    InkAttachmentCallback(RichTextComposerCe richTextComposerCe) {
        editor = richTextComposerCe;
    }

    @Override
    public void accept(String resultMessage) {
        editor.parseStats(resultMessage, true);
        RichTextComposerCe.LOG.logDebug("******* startInkEditorWithAttachment(): processed stats! " + editor.selection, null);
    }
}
