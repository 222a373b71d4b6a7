package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.helper.ExportResourcesAdapter;

/**
 * Confirm button of the export picker. It exports the checked resources of the current note to the
 * fragment's exportTarget.
 */
class SelectedItemsClickListener implements DialogInterface.OnClickListener {

    final SingleNoteFragment fragment;

    final ExportResourcesAdapter selector;

    SelectedItemsClickListener(SingleNoteFragment fragment, ExportResourcesAdapter selector) {
        this.fragment = fragment;
        this.selector = selector;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] str = selector.getCheckedNames();
        // With nothing checked the click does nothing, and positions are not read.
        if (str.length > 0) {
            int[] positions = selector.getCheckedPositions();
            fragment.exportResources(fragment.getAccount(), str, fragment.getGuid(), fragment.exportTarget, positions);
        }
    }
}
