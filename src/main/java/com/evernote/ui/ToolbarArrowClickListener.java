/*
 * Scrolls the note editor toolbar all the way in its current scroll direction when the arrow is
 * clicked. It then disables the arrow, so repeat clicks are ignored until the toolbar's
 * enableArrowRunnable runs 300 ms later.
 */
package com.evernote.ui;

import android.view.View;

class ToolbarArrowClickListener implements View.OnClickListener {

    final NoteEditorToolbar toolbar;

    ToolbarArrowClickListener(NoteEditorToolbar noteEditorToolbar) {
        this.toolbar = noteEditorToolbar;
    }

    public void onClick(View v) {
        int direction;
        int scrollDirection = this.toolbar.scrollDirection;
        // -1 maps to View.FOCUS_LEFT (17) and 1 to View.FOCUS_RIGHT (66). Any other value means
        // nothing can scroll, so the arrow is hidden instead.
        if (scrollDirection == -1) {
            direction = 17;
        } else if (scrollDirection == 1) {
            direction = 66;
        } else {
            NoteEditorToolbar.LOG.logError("mArrowView clicked when the scroll view is unscrollable", null);
            this.toolbar.arrowView.setVisibility(View.GONE);
            return;
        }
        this.toolbar.scrollView.fullScroll(direction);
        this.toolbar.arrowView.setEnabled(false);
        NoteEditorToolbar noteEditorToolbar = this.toolbar;
        noteEditorToolbar.arrowView.postDelayed(noteEditorToolbar.enableArrowRunnable, 300);
    }
}
