/*
 * Click handler for a dialog that ignores which button was pressed: it first closes every dialog
 * through the fragment's betterRemoveAllDialogs, then calls the fragment's removeParticipants.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class ClearDialogListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    ClearDialogListener(MessageThreadInfoFragment messageThreadInfoFragment) {
        this.fragment = messageThreadInfoFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.betterRemoveAllDialogs();
        this.fragment.removeParticipants();
    }
}
