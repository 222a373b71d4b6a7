package com.evernote.ui.search;

import android.os.Bundle;

import com.evernote.ui.helper.NoteFilter;

/**
 * Run off the main thread for a search of the form tag:"name": the results list opens on that
 * tag's notes, or on the plain search when no tag has that name.
 */
class EditAction implements Runnable {
    final SearchListFragment fragment;
    final String tagName;
    final Bundle bundle;

    EditAction(SearchListFragment fragment, String tagName, Bundle bundle) {
        this.fragment = fragment;
        this.tagName = tagName;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        String guid = fragment.getAccount().getWorkspaceProvider().findCleanTagGuid(tagName);
        if (guid != null) {
            bundle.putInt("FILTER_BY", NoteFilter.FILTER_TAG);
            bundle.putString("KEY", guid);
            bundle.putString("NAME", tagName);
        }
        fragment.mActivity.runOnUiThread(() -> fragment.searchActivity.openNoteList(bundle));
    }
}
