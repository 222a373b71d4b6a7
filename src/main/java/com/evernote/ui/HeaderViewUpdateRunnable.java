/*
 * Refreshes parts of the note info header after a sharing change, choosing between tag views and
 * hiding permissions.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.ui.helper.NoteListCache;

class HeaderViewUpdateRunnable implements Runnable {
    final NoteInfoHeaderView.HeaderUpdater headerView;

    HeaderViewUpdateRunnable(NoteInfoHeaderView.HeaderUpdater headerView) {
        this.headerView = headerView;
    }

    @Override
    public void run() {
        boolean isMultiShared =
                    this.headerView.outer.shareRecipientTypes.contains(NoteListCache.ShareRole.SINGLE_SHARE_RECIPIENT)
                        || this.headerView.outer.shareRecipientTypes.contains(NoteListCache.ShareRole.SINGLE_SHARE_OWNER);

        // Tag views are refreshed for a single-share recipient or owner role, or for a public
        // note. Otherwise the permissions view is hidden. Notebook views are refreshed in every
        // case.
        if (isMultiShared || this.headerView.outer.isPublicSharedNote) {
            this.headerView.outer.updateTagViews();
        } else {
            this.headerView.outer.setPermissionsVisibility(View.GONE);
        }

        this.headerView.outer.updateNotebookViews();
    }
}
