/*
 * On every horizontal scroll of the editor toolbar, refreshes its scroll hints and clears the
 * toolbar's initialScroll flag, so the flag is true only until the first scroll event.
 */
package com.evernote.ui;

import com.evernote.ui.widget.ObservableHorizontalScrollView;

class ToolbarScrollListener implements ObservableHorizontalScrollView.HorizontalScrollListener {
    final NoteEditorToolbar toolbar;

    ToolbarScrollListener(NoteEditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onScrollChanged(ObservableHorizontalScrollView horizontalScroll, int i, int i1, int i2, int i3) {
        toolbar.refreshScrollHints();
        if (toolbar.initialScroll) {
            toolbar.initialScroll = false;
        }
    }
}
