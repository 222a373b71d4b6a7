/*
 * Broadcast receiver that keeps a reference to a profile fragment; its onReceive takes no action
 * for any intent.
 */
package com.evernote.sharing.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProfileFragmentReceiver extends BroadcastReceiver {

    final ProfileBaseFragment fragment;

    ProfileFragmentReceiver(ProfileBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
