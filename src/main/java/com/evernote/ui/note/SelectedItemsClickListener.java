package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.gallery.GalleryFragment;
import com.evernote.ui.helper.ExportResourcesAdapter;

/**
 * Confirm button of the export picker. It exports the checked resources of the current note into
 * the device's Downloads.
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
        for (String uri : str) {
            GalleryFragment.downloadResource(fragment.mActivity, uri, fragment.getGuid());
        }
    }
}
