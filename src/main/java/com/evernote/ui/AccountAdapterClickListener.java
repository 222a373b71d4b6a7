/*
 * Click handler for one account row that passes its fixed account to the picker reached through
 * the adapter, so tapping the row selects that account.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.Account;

class AccountAdapterClickListener implements View.OnClickListener {

    final AccountPickerActivity.AccountAdapter adapter;
    final Account account;

    AccountAdapterClickListener(AccountPickerActivity.AccountAdapter adapter, Account account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public void onClick(View view) {
        adapter.picker.selectAccount(account);
    }
}
