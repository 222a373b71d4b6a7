/*
 * Forwards every click, whatever view was pressed, to the picker fragment's handleButtonClick.
 */
package com.evernote.ui;

import android.view.View;

class NotebookPickerClickListener implements View.OnClickListener {
    final NotebookPickerFragment fragment;

    NotebookPickerClickListener(NotebookPickerFragment notebookPickerFragment) {
        this.fragment = notebookPickerFragment;
    }

    public void onClick(View view) {
        this.fragment.handleButtonClick();
    }
}
