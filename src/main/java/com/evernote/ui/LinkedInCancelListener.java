/*
 * Handles the cancel button of a dialog in the context preferences by writing a debug log and
 * nothing more; the fragment handed to the constructor is not kept.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class LinkedInCancelListener implements DialogInterface.OnClickListener {
    LinkedInCancelListener(ContextPreferenceFragment contextPreferenceFragment) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        ContextPreferenceFragment.LOG.logDebug("showLinkedInAuthenticationDialog - onClick for cancel button called", null);
    }
}
