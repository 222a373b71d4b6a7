package com.evernote.note.composer.richtext;

import com.evernote.eninkcontrol.ENInkControl;
import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.InkControlListener;

import inkapi.InkError;

/**
 * The note editor's side of the ink editor it opens. When the ink editor closes, the pages drawn
 * go into the note. The ink editor covers the note, so it scrolls nothing of the note.
 */
class InkEditorListener implements InkControlListener {
    final RichTextComposerCe composer;

    InkEditorListener(RichTextComposerCe composer) {
        this.composer = composer;
    }

    @Override
    public void bindHost(InkControlHost host) {
    }

    @Override
    public boolean isReady() {
        return composer.isInkEditorOpen();
    }

    @Override
    public void notifyChanged() {
    }

    @Override
    public void addInkStroke(InkControlHost host, long timestamp, String dataUrl, CloseOptions closeOptions) {
        composer.onInkEditorClosed(host.savePages(true), ((ENInkControl) host).pageView, timestamp);
    }

    @Override
    public int getScrollOffset(int[] offsets) {
        return 0;
    }

    @Override
    public int scrollBy(int dy, boolean stopIfFake) {
        return 0;
    }

    @Override
    public void reportError(InkError error) {
        RichTextComposerCe.LOG.error("ink editor error", error);
    }

    @Override
    public void onHostDetached() {
    }
}
