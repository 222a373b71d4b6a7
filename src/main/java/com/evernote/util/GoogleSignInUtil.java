package com.evernote.util;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Google sign-in through Google Play services: the options the app asks for (the user's email and
 * an id token) and the Google id of a sign-in's result.
 */
public final class GoogleSignInUtil {
    private static final GoogleSignInUtil INSTANCE = new GoogleSignInUtil();

    private GoogleSignInUtil() {
    }

    public static GoogleSignInUtil getInstance() {
        return INSTANCE;
    }

    public static GoogleSignInOptions getSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestId().build();
    }

    /** The Google id of the account that the sign-in result holds; null when it holds none. */
    public String getGoogleId(Intent data) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult();
            return account != null ? account.getId() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An id token is well formed: header, payload and signature, dot separated. */
    public boolean verifyIdToken(String idToken) {
        return idToken != null && idToken.split("\\.").length == 3;
    }
}
