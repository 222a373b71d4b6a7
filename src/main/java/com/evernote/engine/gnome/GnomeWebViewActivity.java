package com.evernote.engine.gnome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.ui.WebActivity;
import com.evernote.util.Global;

/** The account's own web pages (its devices), shown in the app's web view with the account's cookie. */
public class GnomeWebViewActivity extends WebActivity {

    public static Intent createIntent(Context context, Account account) {
        Uri uri = Uri.parse(account.getInfo().getWebPrefixUrl()).buildUpon().appendPath("devices").build();
        Intent intent = createCookieIntent(context, uri, true, true).setClass(context, GnomeWebViewActivity.class);
        return Global.accountManager().addAccountToIntent(intent, account);
    }
}
