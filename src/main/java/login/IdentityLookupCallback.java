package login;

import app.api.IdentityResponse;

/**
 * Receives the response of a lookup started by IdentityLookup, or null when the lookup failed.
 */
public interface IdentityLookupCallback {
    void onIdentityResult(IdentityResponse response);
}
