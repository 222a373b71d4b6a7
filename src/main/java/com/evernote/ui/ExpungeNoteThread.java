/*
 * Counts notes off the UI thread and then shows the expunge confirmation dialog with that count.
 * run() reads the count through the account's UI helper. Only if the fragment is still attached
 * does it post to the activity's UI thread. That posted task builds ExpungeNoteDialogFragment from
 * the count, the note GUID list and the force flag, and shows it in the fragment's child fragment
 * manager.
 */
package com.evernote.ui;

import java.util.List;

import com.evernote.client.Account;

class ExpungeNoteThread extends Thread {
    final Account account;
    final EvernoteFragment fragment;
    final boolean forceExpunge;
    final List noteGuids;

    ExpungeNoteThread(Account account, EvernoteFragment evernoteFragment, List list, boolean z) {
        this.account = account;
        this.fragment = evernoteFragment;
        this.noteGuids = list;
        this.forceExpunge = z;
    }

    @Override
    public void run() {
        final int count = this.account.getUiHelper().getNoteCount(false);
        // When the fragment is detached, the count is discarded and no dialog appears, so
        // mActivity and the child fragment manager are never touched.
        if (this.fragment.isAttachedToActivity()) {
            this.fragment.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoteListDialogHelper.ExpungeNoteDialogFragment.newInstance(count, true, noteGuids, forceExpunge)
                            .show(fragment.getChildFragmentManager(), "ExpungeNoteDialogFragment");
                }
            });
        }
    }
}
