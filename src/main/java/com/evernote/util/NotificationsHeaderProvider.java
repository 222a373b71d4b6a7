/*
 * Supplies a navigation destination that opens the preference activity directly on the
 * notifications settings fragment for the default account.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;

import androidx.annotation.NonNull;

import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotificationsPreferenceFragment;
import com.evernote.ui.helper.IntentBuilder;
import navigation.Destination;
import header.HeaderProvider;

public class NotificationsHeaderProvider implements HeaderProvider {

    @NonNull
    public Destination getDestination(@NonNull Context context) {
        IntentBuilder builder = new IntentBuilder(EvernotePreferenceActivity.class);
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity show the named fragment in place of its
        // header list.
        builder.putStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationsPreferenceFragment.class.getName());
        // The account is read from Global each time a destination is built and is not cached.
        builder.withAccount(Global.defaultAccount());
        Intent intent = builder.getIntent();
        return new Destination(intent, 1);
    }
}
