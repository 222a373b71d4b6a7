/*
 * Android service that gives the system a binder for one process-wide SyncAdapter, created lazily
 * under a static lock in onCreate so that repeated service creations share the same adapter.
 */
package com.evernote.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemSyncService extends Service {
    private static final Object syncLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(this.getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
