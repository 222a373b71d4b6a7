package com.evernote.util;

import com.evernote.Evernote;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** Whether Google Play services run on this device, which Google sign-in needs. */
public final class GooglePlayUtil {
    private GooglePlayUtil() {
    }

    public static boolean isSupported() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Evernote.getAppContext())
                == ConnectionResult.SUCCESS;
    }
}
