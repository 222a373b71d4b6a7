/*
 * Handles the confirm click on the LinkedIn sign-in dialog by starting LinkedInAuthActivity for
 * the fragment's account and waiting for a result.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class LinkedInAuthClickListener implements DialogInterface.OnClickListener {
    final ContextPreferenceFragment contextFragment;

    LinkedInAuthClickListener(ContextPreferenceFragment contextFragment) {
        this.contextFragment = contextFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ContextPreferenceFragment.LOG.logDebug("showLinkedInAuthenticationDialog - onClick called", (Throwable) null);

        // With no activity the intent cannot be started, so the click is logged and dropped.
        if (contextFragment.activity == null) {
            ContextPreferenceFragment.LOG.logError("showLinkedInAuthenticationDialog - getActivity() returned null; aborting", (Throwable) null);
            return;
        }

        // Request code 9 is the code the result comes back under in the fragment's activity result
        // handling.
        this.contextFragment.startActivityForResult(LinkedInAuthActivity.createIntent(contextFragment.account()), 9);
    }
}
