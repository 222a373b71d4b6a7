package com.evernote.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the quick note's text scroll inside the dialog's scroll view: while the text is touched,
 * the scroll view does not take the gesture.
 */
class QuickNoteTouchListener implements View.OnTouchListener {
    final QuickNoteDialogActivity activity;

    QuickNoteTouchListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean released = event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        activity.scrollView.requestDisallowInterceptTouchEvent(!released);
        return false;
    }
}
