package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.Account;
import com.evernote.client.AccountUtils;

class NotebooksPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final NotebooksPreferenceFragment fragment;
    final Account account;

    NotebooksPreferenceClickListener(NotebooksPreferenceFragment notebooksPreferenceFragment, Account account) {
        this.fragment = notebooksPreferenceFragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Business users with a local account see the business account's notebooks. Any other
        // user, or a null business account, falls back to this account.
        Account account = (this.account.getAccountInfo().isBusinessUser() && this.account.isLocal()) ? AccountUtils.getBusinessAccount(this.account) : null;
        if (account == null) {
            account = this.account;
        }
        NotebooksPreferenceFragment.showNotebooks(this.fragment, account);
        return true;
    }
}
