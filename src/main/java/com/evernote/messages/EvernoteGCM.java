package com.evernote.messages;

import com.evernote.client.Account;

/**
 * Stand-in for the push (cloud messaging) registration, a service that is not part of this build:
 * no account is ever registered, so there is no registration to reset.
 */
public final class EvernoteGCM {

    private static final EvernoteGCM INSTANCE = new EvernoteGCM();

    private EvernoteGCM() {
    }

    public static EvernoteGCM getInstance() {
        return INSTANCE;
    }

    /** Forgets the account's push registration; with no push service there is none. */
    public void resetRegistration(Account account) {
    }
}
