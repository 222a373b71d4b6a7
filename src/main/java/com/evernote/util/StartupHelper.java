package com.evernote.util;

import android.app.Activity;
import android.content.Context;

import app.log.AppLogger;

/**
 * Work for the start of the app: its storage made ready, and leftovers of the last run removed.
 */
public class StartupHelper {
    private static final AppLogger LOG = AppLogger.forClass(StartupHelper.class);

    public StartupHelper(Activity activity) {
    }

    /** Off the main thread: the storage folders made, stale temporary files deleted. */
    public static void onStartup(Context context) {
        try {
            Global.file().initStorage(context);
            FileUtils.deleteOlderThan(new java.io.File(Global.file().getTempDir()), DateTimeUtils.daysToMillis(1), false);
        } catch (Exception e) {
            LOG.logWarn("onStartup - storage not ready", e);
        }
    }

    /** From the start screen: the startup work on a background thread. */
    public void run(Activity activity) {
        final Context app = activity.getApplicationContext();
        new Thread(() -> onStartup(app), "StartupHelper").start();
    }
}
