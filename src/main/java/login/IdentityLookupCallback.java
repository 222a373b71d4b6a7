package login;

import app.api.IdentityResponse;

/**
 * Receives the response of a lookup started by IdentityLookup.
 */
public interface IdentityLookupCallback {
    void onIdentityResult(IdentityResponse response);
}
