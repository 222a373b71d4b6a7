package com.evernote.ui.landing;

import android.content.Intent;

/**
 * The interface to define the registration result handler contract.
 */
public interface RegistrationResultHandler {
    boolean handleRegistrationResult(Intent data);
    /**
     * A separate entry for results that carry registration URLs.
     */
    boolean handleRegistrationUrlsResult(Intent data);
}
