/*
 * On click, asks the picker's owning fragment to select the notebook with the captured guid,
 * passing null as the first argument.
 */
package com.evernote.ui;

import android.view.View;

class NotebookPickerOnClickListener implements View.OnClickListener {
    final String guid;
    final NotebookPickerFragment.Picker notebookPicker;

    NotebookPickerOnClickListener(NotebookPickerFragment.Picker picker, String str) {
        this.notebookPicker = picker;
        this.guid = str;
    }

    public void onClick(View view) {
        this.notebookPicker.fragment.selectNotebook(null, this.guid);
    }
}
