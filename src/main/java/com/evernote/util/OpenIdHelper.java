package com.evernote.util;

import app.note.OpenIdCredential;

/** Turns the token payload of an OpenID sign-in into the credential that the service takes. */
public final class OpenIdHelper {
    private static final OpenIdHelper INSTANCE = new OpenIdHelper();

    private OpenIdHelper() {
    }

    public static OpenIdHelper getInstance() {
        return INSTANCE;
    }

    public OpenIdCredential parseCredential(String tokenPayload) {
        OpenIdCredential credential = new OpenIdCredential();
        credential.setTokenPayload(tokenPayload);
        return credential;
    }
}
