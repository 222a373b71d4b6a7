/*
 * Shows the device's signed-in accounts as a single-choice list and checks the account passed in
 * the launching intent. The Builder puts that account in the intent, and onCreate reads it back
 * and hands it to the adapter. selectAccount puts the chosen account in the result intent and
 * closes the screen.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.Global;
import com.evernote.widget.AccountSpinnerAdapter;

/**
 * Lists the accounts signed in on this device; the one tapped goes back in the result, where
 * {@code AccountManager.getAccountFromIntent} reads it. The account the caller uses is checked.
 */
public class AccountPickerActivity extends Activity {

    /** The intent that opens the picker. */
    public static class Builder {
        private Account account;

        public Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Evernote.getAppContext(), AccountPickerActivity.class);
            // With no account set, the intent carries none, so the list opens with no row checked.
            return account == null ? intent : Global.accountManager().putAccountInIntent(intent, account);
        }
    }

    static class AccountAdapter extends AccountSpinnerAdapter {
        private static final int ROW = android.R.layout.simple_list_item_single_choice;
        final AccountPickerActivity picker;
        private final Account current;

        AccountAdapter(AccountPickerActivity picker, Account current) {
            // The same single-choice row layout is given for all four layouts the base adapter
            // takes.
            super(picker, Global.accountManager().getAccounts(), ROW, ROW, ROW, ROW);
            this.picker = picker;
            this.current = current;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            Account account = getItem(position);
            ((ListView) parent).setItemChecked(position, account.equals(current));
            // The listener is rebuilt on each bind with the account now at this position, since a
            // recycled row may have held another account.
            row.setOnClickListener(new AccountAdapterClickListener(this, account));
            return row;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new AccountAdapter(this, Global.accountManager().getAccountFromIntent(getIntent())));
        setContentView(list);
    }

    void selectAccount(Account account) {
        // RESULT_OK with the account in the result intent is what the caller reads back.
        setResult(RESULT_OK, Global.accountManager().putAccountInIntent(new Intent(), account));
        finish();
    }
}
