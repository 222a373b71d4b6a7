/*
 * Forwards calls from resource view groups to the RichTextComposer given at construction, passing
 * arguments through unchanged and keeping no state of its own.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import editing.EditSession;

public class ComposerBridge {
    private RichTextComposer composer;

    public ComposerBridge(RichTextComposer richTextComposer) {
        this.composer = richTextComposer;
    }

    public void setResourceViews(RichTextViewGroup richTextViewGroup, RichTextViewGroup[] richTextViewGroupArr) {
        // Any value getNeighbours returns is not used here.
        this.composer.getNeighbours(richTextViewGroup, richTextViewGroupArr);
    }

    public EditSession getEditor() {
        // The cast throws ClassCastException if the content model is not an EditSession; a null
        // model is returned as null.
        return (EditSession) this.composer.getContentModel();
    }

    public void focusResourceView(RichTextViewGroup richTextViewGroup) {
        this.composer.setFocussedRvg(richTextViewGroup);
    }

    public void selectResourceView(RichTextViewGroup richTextViewGroup) {
        // Delegates to startTypingAbove, not to a separate selection call.
        this.composer.startTypingAbove(richTextViewGroup);
    }
}
