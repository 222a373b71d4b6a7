/*
 * Saves an Account into a Bundle as its integer user id and restores it by looking that id up in
 * the global account manager.
 */
package com.evernote.client;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.state.Bundler;
import com.evernote.util.Global;

public class AccountBundler implements Bundler<Account> {

    @Override
    public void put(@NonNull String key, @NonNull Account account, @NonNull Bundle bundle) {
        bundle.putInt(key, account.getUserId());
    }

    @NonNull
    @Override
    public Account get(@NonNull String key, @NonNull Bundle bundle) {
        // A missing key reads as Integer.MIN_VALUE; when no account matches that id, getAccount()
        // supplies the result instead.
        Account account = Global.accountManager().getAccountById(bundle.getInt(key, Integer.MIN_VALUE));
        if (account == null) {
            account = Global.accountManager().getAccount();
        }

        return account;
    }

}
