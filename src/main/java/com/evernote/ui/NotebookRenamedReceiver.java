/*
 * Handles a notebook-renamed broadcast for the note list. While the fragment is resumed, it stores
 * the new name as the cached title and logs it with the current filter key. When the renamed
 * notebook is the one shown and the filter key is non-empty, it also reapplies the search filter
 * with the new title and the fragment's refresh flag.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.ui.helper.NoteFilter;
import app.log.AppLogger;
import app.text.CommonUtils;

class NotebookRenamedReceiver extends BroadcastReceiver {
    final NoteListFragment fragment;

    NotebookRenamedReceiver(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the fragment is not resumed are dropped entirely, including
        // the title update.
        if (this.fragment.isResumed()) {
            this.fragment.cachedTitle = intent.getStringExtra("notebook_new_name");
            String notebookGuid = intent.getStringExtra("notebook_guid");
            AppLogger logger = NoteListFragment.LOG;
            StringBuilder message = CommonUtils.newStringBuilder("ACTION_NOTEBOOK_RENAMED ,mNotebookTitle=").append(this.fragment.cachedTitle).append(",filterKey=");
            NoteFilter noteFilter = this.fragment.filterHelper;
            logger.logDebug(message.append(noteFilter == null ? "" : noteFilter.getFilterKey()).toString(), null);
            NoteFilter noteFilter2;
            // TextUtils.equals treats two nulls as equal, so a missing guid extra matches a null
            // notebookGuid.
            if (TextUtils.equals(notebookGuid, this.fragment.notebookGuid)) {
                noteFilter2 = this.fragment.filterHelper;
                // With no filter helper, or an empty key, only the cached title changes.
                if (!(noteFilter2 == null || TextUtils.isEmpty(noteFilter2.getFilterKey()))) {
                    NoteListFragment noteListFragment = this.fragment;
                    noteListFragment.setSearchFilter(noteListFragment.cachedTitle, this.fragment.needsRefresh);
                }
            }
        }
    }
}
