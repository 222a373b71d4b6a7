package com.evernote.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Guards for the intents that start the app's screens. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * Extras that can't be read (parcelables of a class this app doesn't have) would make the
     * screen fail later: they are dropped here, from the intent and from the activity's own.
     */
    public static void checkIntent(Intent intent, Activity activity) {
        if (intent == null) {
            return;
        }
        try {
            intent.hasExtra("");
        } catch (RuntimeException e) {
            intent.replaceExtras((Bundle) null);
            activity.setIntent(intent);
        }
    }

    /** Drops the extras the activity was started with, so that nothing of them is run again. */
    public static void clearState(Activity activity) {
        activity.getIntent().replaceExtras((Bundle) null);
    }
}
