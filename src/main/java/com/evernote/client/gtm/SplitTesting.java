package com.evernote.client.gtm;

/** The process's split-test registry; the locator hands out the one instance. */
public final class SplitTesting {

    private static final SplitTesting INSTANCE = new SplitTesting();

    private SplitTesting() {
    }

    public static SplitTesting getInstance() {
        return INSTANCE;
    }
}
