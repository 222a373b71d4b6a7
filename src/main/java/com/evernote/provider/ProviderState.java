package com.evernote.provider;

/**
 * The schema version of the database that the provider serves.
 */
final class ProviderState {
    static final int version = 140;

    private ProviderState() {
    }
}
