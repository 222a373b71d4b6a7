package com.evernote.ui.landing;

import android.content.Intent;

/**
 * The interface to define the login result handler contract.
 */
public interface LoginResultHandler {
    /**
     * Takes the login result Intent and returns a boolean outcome.
     */
    boolean handleLoginResult(Intent data);
}
