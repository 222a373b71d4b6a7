package com.evernote.util;

import app.log.AppLogger;

/**
 * Reports changes of an account's sign-in state.
 */
public final class AuthStateUtil {

    private static final AppLogger LOGGER = new AppLogger("AuthStateUtil", null);

    private AuthStateUtil() {
    }

    /** Records that an account's auth token was cleared, and by whom. */
    public static void notifyTokenCleared(String source, boolean expected) {
        LOGGER.logWarn("auth token cleared by " + source + (expected ? "" : " (unexpected)"), null);
    }
}
