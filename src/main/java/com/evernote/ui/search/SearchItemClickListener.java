package com.evernote.ui.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.evernote.ui.SearchActivity;

/**
 * A tapped suggestion searches for its query (its name when it has none), in the linked notebook
 * when one is given; the search screen then lists the notes found.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchListFragment fragment;
    @Nullable
    final String linkedNotebookGuid;

    SearchItemClickListener(SearchListFragment fragment, @Nullable String linkedNotebookGuid) {
        this.fragment = fragment;
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof Cursor) || !fragment.isAttachedToActivity()) {
            return;
        }
        Cursor row = (Cursor) item;
        String query = row.getString(2);
        SearchActivity activity = (SearchActivity) fragment.getActivity();
        activity.setSearchText(TextUtils.isEmpty(query) ? row.getString(1) : query);
        Bundle extras = new Bundle();
        if (linkedNotebookGuid != null) {
            extras.putString("LINKED_NB", linkedNotebookGuid);
        }
        activity.openNoteList(extras);
    }
}
