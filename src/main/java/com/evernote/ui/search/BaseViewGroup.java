package com.evernote.ui.search;

import android.os.Bundle;

import com.evernote.ui.helper.NoteFilter;

/**
 * Run off the main thread for a search of the form notebook:"name": the results list opens on that
 * notebook's notes, or on the plain search when no notebook has that name.
 */
class BaseViewGroup implements Runnable {
    final SearchListFragment fragment;
    final String notebookName;
    final Bundle bundle;

    BaseViewGroup(SearchListFragment fragment, String notebookName, Bundle bundle) {
        this.fragment = fragment;
        this.notebookName = notebookName;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        String guid = fragment.getAccount().getUiHelper().getNotebookGuid(notebookName, false);
        if (guid != null) {
            bundle.putInt("FILTER_BY", NoteFilter.FILTER_NOTEBOOK);
            bundle.putString("KEY", guid);
            bundle.putString("NAME", notebookName);
        }
        fragment.mActivity.runOnUiThread(() -> fragment.searchActivity.openNoteList(bundle));
    }
}
