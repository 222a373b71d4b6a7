package com.evernote.util;

import com.evernote.AppPreferences;

/** The offer code of the last upgrade the user started, for the purchase that follows. */
public final class OfferCodeUtil {
    static final String KEY = "LAST_OFFER_CODE";

    private OfferCodeUtil() {
    }

    public static void recordOfferCode(String offerCode) {
        AppPreferences.putString(AppPreferences.DEFAULT_PREFS_NAME, KEY, offerCode);
    }
}
