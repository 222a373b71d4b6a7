package com.evernote.util;

import android.content.Context;

import com.evernote.AppPreferences;

/** The offer code of the last upgrade the user started, for the purchase that follows. */
public final class OfferCodeHelper {
    static final String KEY = "LAST_OFFER_CODE";

    private OfferCodeHelper() {
    }

    public static void setOfferCode(String offerCode) {
        AppPreferences.putString(AppPreferences.DEFAULT_PREFS_NAME, KEY, offerCode);
    }

    /** The offer that the tracked action (an "action.tracker..." key) was started from, or null. */
    public static String getOfferForAction(Context context, String action) {
        return PrefUtil.getString(context, action);
    }
}
