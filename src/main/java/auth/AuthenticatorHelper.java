package auth;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Hands the outcome of a sign-in page back to the system's account screen that opened it through
 * the app's account authenticator; nothing asked when the page was opened otherwise.
 */
public final class AuthenticatorHelper {
    private static final AuthenticatorHelper INSTANCE = new AuthenticatorHelper();

    @Nullable
    private AccountAuthenticatorResponse response;

    private AuthenticatorHelper() {
    }

    public static AuthenticatorHelper getInstance() {
        return INSTANCE;
    }

    public void setResponse(@Nullable AccountAuthenticatorResponse response) {
        this.response = response;
    }

    /** Whether the system's account screen waits for this page. */
    public boolean isRequested() {
        return response != null;
    }

    /** Tells the account screen that the page is open and the answer will follow. */
    public void start() {
        response.onRequestContinued();
    }

    public void finishWithResult(Bundle result) {
        response.onResult(result);
    }

    public void finishWithError(int errorCode, String errorMessage) {
        response.onError(errorCode, errorMessage);
    }

    public void reset() {
        response = null;
    }
}
