package com.evernote.util;

import android.app.Activity;
import android.content.Intent;

import com.evernote.client.Account;

/** Accounts named in launch intents. */
public final class AccountIntentUtil {
    private AccountIntentUtil() {
    }

    /** The account that the intent names, if any, becomes the current one before the screen is built. */
    public static void switchAccount(Intent intent, Activity activity) {
        Account account = intent == null ? null : Global.accountManager().getAccountFromIntent(intent);
        if (account != null) {
            Global.accountManager().switchAccount(account);
        }
    }
}
