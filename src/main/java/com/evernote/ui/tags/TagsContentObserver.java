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
        // In activeState 0 the change is only recorded in pendingRefresh for later. Any other
        // state refreshes the tags at once.
        if(fragment.activeState == 0) {
            fragment.pendingRefresh = true;
        } else {
            fragment.refreshTags();
        }
    }
}
