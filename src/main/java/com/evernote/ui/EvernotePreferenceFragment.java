/*
 * Gives each settings page a typed handle on its host activity, set when it attaches, and passes
 * account lookups on to it.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.PreferenceFragment;

import com.evernote.client.Account;

/**
 * A page of {@link EvernotePreferenceActivity}, for the account of that screen.
 */
public class EvernotePreferenceFragment extends PreferenceFragment {
    protected EvernotePreferenceActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the page is attached to any other activity.
        activity = (EvernotePreferenceActivity) context;
    }

    public EvernotePreferenceActivity getPreferenceActivity() {
        return activity;
    }

    public Account getAccount() {
        // This works only after onAttach; before that, activity is null.
        return activity.getAccount();
    }
}
