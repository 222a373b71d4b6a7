/*
 * Answers the system account manager for the app's accounts. addAccount creates nothing itself: it
 * returns an intent to the sign-in screen that carries the response object, so that screen can
 * report back to the account manager. getAuthToken matches the system account by name against the
 * signed-in app accounts and returns the token stored with the matching one. Credential
 * confirmation, credential updates and token labels return null, and property editing throws.
 */
package com.evernote.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global;

/**
 * The app's accounts as the system's account settings see them: adding one opens the sign-in
 * screen, and the token of one is the token its sign-in stored.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, LandingActivityV7.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        // Matches by exact username; the first signed-in account whose username equals the system
        // account's name supplies the token, and a name with no signed-in match falls through to
        // the error bundle.
        for (com.evernote.client.Account appAccount : Global.accountManager().getAccounts()) {
            if (account.name.equals(appAccount.getInfo().getUsername())) {
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, appAccount.getInfo().getAuthToken());
                return result;
            }
        }
        // The failure goes back as an error bundle rather than an exception, so the account
        // manager passes it on to whoever asked for the token.
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "not signed in: " + account.name);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Reports false for every account and feature list, so a lookup of accounts by features
        // matches none of them.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
