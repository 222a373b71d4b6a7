package com.evernote.ui.tags;

import android.database.ContentObserver;
import android.os.Handler;

class TagsContentObserver extends ContentObserver {
    private final TagsListFragment fragment;

    TagsContentObserver(TagsListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Before the fragment starts (state 0) the change is only recorded in dirty for onResume. Any other
        // state refreshes the tags at once.
        if(fragment.lifecycleState == 0) {
            fragment.dirty = true;
        } else {
            fragment.refreshData();
        }
    }
}
