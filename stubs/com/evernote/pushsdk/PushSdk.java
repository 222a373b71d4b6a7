// Plain stand-in for the push SDK (com.evernote.pushsdk): only the members this app calls. There is
// no push service here; the SDK's tracker writes the events it is given to the log.
package com.evernote.pushsdk;

import android.util.Log;

import tracking.TrackingEvent;

public final class PushSdk {
    private static final PushSdk INSTANCE = new PushSdk();

    private final Tracker tracker = new Tracker();

    private PushSdk() {
    }

    public static PushSdk getInstance() {
        return INSTANCE;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public static final class Tracker {
        public void track(TrackingEvent event) {
            Log.i("PushSdk", event.toString());
        }
    }
}
