/*
 * Broadcast receiver tied to a note list fragment that reacts to any broadcast it gets by hiding
 * the free-trials card once the account is premium.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.messages.InspirationalCards;

class FreeTrialsReceiver extends BroadcastReceiver {

    final NoteListFragment fragment;

    FreeTrialsReceiver(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Non-premium accounts leave the card as it is.
        if (fragment.getAccount().getInfo().isPremium()) {
            InspirationalCards.hideFreeTrialsCard(fragment.getAccount());
        }
    }
}
