package com.evernote.messaging;

import android.content.DialogInterface;

/**
 * Closes the thread info's dialogs and leaves the picked people as they are.
 */
class HistoryItemClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final MessageThreadInfoFragment fragment;

    HistoryItemClickListener(MessageThreadInfoFragment messageThreadInfoFragment) {
        this.fragment = messageThreadInfoFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.betterRemoveAllDialogs();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.betterRemoveAllDialogs();
    }
}
