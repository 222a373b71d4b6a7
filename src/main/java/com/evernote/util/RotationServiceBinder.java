package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Binds the service that rotates images outside the app's process. This app has no such service
 * (it ships none), so there is nothing to bind and images are left as they are.
 */
public final class RotationServiceBinder {
    private RotationServiceBinder() {
    }

    @Nullable
    public static RotationServiceConnector bind(Context context) {
        return null;
    }
}
