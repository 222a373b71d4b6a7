package com.evernote.billing;

/**
 * The app's own names of the subscriptions that can be bought.
 */
public final class InternalSKUs {

    public static final String[] PLUS_SKUS = {"plus_1mon", "plus_1year"};
    public static final String[] PREMIUM_SKUS = {"premium_1mon", "premium_1year"};
    public static final String[] ALL_SKUS = {"plus_1mon", "plus_1year", "premium_1mon", "premium_1year"};
    /** The main product alone, asked for when the whole list cannot be. */
    public static final String[] MAIN_SKUS = PREMIUM_SKUS;
    public static final String[] MAIN_SKUS_WITH_PRO = {"premium_1mon", "premium_1year", "pro_1mon", "pro_1year"};

    private InternalSKUs() {
    }
}
