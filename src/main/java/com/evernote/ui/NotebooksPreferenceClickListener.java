/*
 * Opens notebook preferences for the right account when the preference is clicked. For a
 * restricted business account it first tries AccountUtils.getLocalVersion and falls back to the
 * original account when that returns null. All other accounts are passed through unchanged. It
 * returns true so the click counts as handled.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.client.AppAccountInfo;

class NotebooksPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final NotebooksPreferenceFragment fragment;
    final Account account;

    NotebooksPreferenceClickListener(NotebooksPreferenceFragment notebooksPreferenceFragment, Account account) {
        this.fragment = notebooksPreferenceFragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppAccountInfo accountInfo = this.account.getInfo();
        Account preferencesAccount = null;
        if (accountInfo.isBusinessUser() && this.account.isRestricted()) {
            preferencesAccount = AccountUtils.getLocalVersion(this.account);
        }
        if (preferencesAccount == null) {
            preferencesAccount = this.account;
        }
        NotebooksPreferenceFragment.showNotebookPreferences(this.fragment, preferencesAccount);
        return true;
    }
}
