package com.evernote.util;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** The token of a Google sign-in, which the service takes as the sign-in's payload. */
public final class SsoTokenHelper {
    private static final SsoTokenHelper INSTANCE = new SsoTokenHelper();

    private SsoTokenHelper() {
    }

    public static SsoTokenHelper getInstance() {
        return INSTANCE;
    }

    /** The id token of the sign-in result; null when the sign-in failed. */
    public String getTokenFromIntent(Intent data) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult();
            return account != null ? account.getIdToken() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
