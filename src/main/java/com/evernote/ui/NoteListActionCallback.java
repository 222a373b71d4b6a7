/*
 * Two-item yes/no card callback for a notebook reminder prompt. Item 0 starts a background thread
 * that subscribes the linked notebook at EMAIL_AND_NOTIFICATION level. Either choice records the
 * notebook as dismissed, but only while an activity is attached and the account is logged in. The
 * message view is hidden and true is returned in every case, and item texts outside 0..1 are null.
 */
package com.evernote.ui;

import com.evernote.messages.Card;
import com.obnevio.lightnote.R;
import types.NotificationLevel;

class NoteListActionCallback implements Card.Callback {
    final NoteListFragment fragment;

    NoteListActionCallback(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public boolean onItemSelected(int i) {
        if (this.fragment.mActivity != null && this.fragment.getAccount().isLoggedIn()) {
            if (i == 0) {
                NoteListFragment noteListFragment = this.fragment;
                new Thread(new ReminderSubscriptionRunnable(noteListFragment, NotificationLevel.EMAIL_AND_NOTIFICATION, noteListFragment.linkedNotebookGuid, false)).start();
            }
            this.fragment.getAccount().info().addDismissedNbReminderDialogs(this.fragment.linkedNotebookGuid);
        }
        this.fragment.hideMessageView();
        return true;
    }

    @Override
    public String getItemText(int i) {
        if (i == 0) {
            return this.fragment.mActivity.getString(R.string.yes);
        }
        if (i != 1) {
            return null;
        }
        return this.fragment.mActivity.getString(R.string.no);
    }

    public int size() {
        return 2;
    }
}
