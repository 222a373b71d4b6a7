package com.evernote.client;

/** Checks of auth tokens revoked on the server, which older versions ran from an alarm. */
public final class RevokedAuthTokenScheduler {

    private RevokedAuthTokenScheduler() {
    }

    /**
     * This version learns of a revoked token from the server's answer to the next sync, so an
     * old alarm is dropped without a new check.
     */
    public static void schedule(Account account) {
    }
}
