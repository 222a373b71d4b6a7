package com.evernote.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/** Intents into the app store. */
public final class MarketUtils {
    private MarketUtils() {
    }

    /** A store search for the query; null when no app on the device can run it. */
    @Nullable
    public static Intent createSearchIntent(Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query)));
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
