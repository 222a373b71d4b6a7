package com.evernote.eninkcontrol;

import inkapi.InkError;

/**
 * The owner of an ink control: the note editor's side, told of strokes, scrolling and errors.
 */
public interface InkControlListener {
    /** How the ink editor is closed when a stroke is handed on. */
    enum CloseOptions { }

    void bindHost(InkControlHost host);

    boolean isReady();

    void notifyChanged();

    void addInkStroke(InkControlHost host, long timestamp, String dataUrl, CloseOptions closeOptions);

    int getScrollOffset(int[] offsets);

    int scrollBy(int dy, boolean stopIfFake);

    void reportError(InkError error);

    void onHostDetached();
}
