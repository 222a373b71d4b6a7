/*
 * Looks up the location service from a context, cast to LocationManager.
 */
package com.evernote.util;

import android.content.Context;
import android.location.LocationManager;

/** The system services the app uses. */
public final class SystemServiceUtil {
    private SystemServiceUtil() {
    }

    public static LocationManager getLocationManager(Context context) {
        // A missing service comes back as null through the cast.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
