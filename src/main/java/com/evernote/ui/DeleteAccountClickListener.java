/*
 * Handles a tap on the delete-account preference. It always logs an analytics event first, then
 * stops if the fragment reports the network unreachable. Accounts whose info is not an Evernote
 * account, and business users, get dialog 14 with a matching error text; any other account goes on
 * to VerifyAccountActivity.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.lightnote.R;

class DeleteAccountClickListener implements Preference.OnPreferenceClickListener {
    final AccountInfoPreferenceFragment fragment;

    DeleteAccountClickListener(AccountInfoPreferenceFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AnalyticsTracker.track("delete_account", "delete_account_entr_click", " ", null);
        // When handleNetworkUnreachable returns true, the click is still reported as handled and
        // nothing else runs.
        if (AccountInfoPreferenceFragment.handleNetworkUnreachable(this.fragment)) {
            return true;
        }
        if (!this.fragment.getAccount().getAccountInfo().isEvernoteAccount()) {
            EvernotePreferenceActivity evernotePreferenceActivity = this.fragment.activity;
            // Both refusals share dialog 14; only the pendingErrorMessage stored just before
            // showDialog tells them apart.
            evernotePreferenceActivity.pendingErrorMessage = evernotePreferenceActivity.getString(R.string.expunge_user_evernote_type);
            this.fragment.activity.showDialog(14);
        } else if (this.fragment.getAccount().getAccountInfo().isBusinessUser()) {
            EvernotePreferenceActivity evernotePreferenceActivity2 = this.fragment.activity;
            evernotePreferenceActivity2.pendingErrorMessage = evernotePreferenceActivity2.getString(R.string.expunge_user_business_type);
            this.fragment.activity.showDialog(14);
        } else {
            LockablePreferenceActivity lockablePreferenceActivity = this.fragment.activity;
            lockablePreferenceActivity.startActivity(new Intent(lockablePreferenceActivity, VerifyAccountActivity.class));
        }
        return true;
    }
}
