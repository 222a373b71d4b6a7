/*
 * On any broadcast it calls onNoteBroadcast and then refreshAfterBroadcast on the fragment, in
 * that order, ignoring the intent's contents.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NewNoteReceiver extends BroadcastReceiver {
    final NewNoteFragment newNoteFragment;

    NewNoteReceiver(NewNoteFragment newNoteFragment) {
        this.newNoteFragment = newNoteFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        newNoteFragment.onNoteBroadcast();
        newNoteFragment.refreshAfterBroadcast();
    }
}
