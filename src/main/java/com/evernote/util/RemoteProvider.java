package com.evernote.util;

import android.content.SharedPreferences;

import com.evernote.client.Account;

/** Where an account keeps what RemoteHelper counts: the account's own preferences. */
public final class RemoteProvider {
    private final Account account;

    public RemoteProvider(Account account) {
        this.account = account;
    }

    SharedPreferences getPreferences() {
        return account.getInfo().getPreferences();
    }
}
