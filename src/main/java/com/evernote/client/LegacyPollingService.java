package com.evernote.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evernote.Evernote;

/**
 * The polling service of older versions, which synced on alarms. Syncs are scheduled by the
 * sync scheduler now, so a start left over from an old alarm stops at once.
 */
public class LegacyPollingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Stops a polling service still running from an older version. */
    public static void cancelAll() {
        Evernote.getAppContext().stopService(new Intent(Evernote.getAppContext(), LegacyPollingService.class));
    }
}
