/*
 * Only keeps a reference to an ItemHolder and declares no methods of its own.
 */
package com.evernote.ui;

class NotebookPickerItemListener implements MarkerInterface {
    final NotebookPickerFragment.ItemHolder holder;

    NotebookPickerItemListener(NotebookPickerFragment.ItemHolder itemHolder) {
        this.holder = itemHolder;
    }
}
