/*
 * Lazily created singleton over a private preferences file read with the application context.
 * isEnabledAt reads a per-position flag that is true when nothing is stored. For position 3, the
 * key is "H_R_3".
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.AppLogger;
import com.evernote.Evernote;

public class NotebookPreferences {
    protected static final AppLogger LOGGER = new AppLogger(NotebookPreferences.class.getSimpleName(), null);
    private static NotebookPreferences instance = null;
    private SharedPreferences preferences;

    private NotebookPreferences(Context context) {
        LOGGER.logDebug("creating new NotebookPreferences()", null);

        this.preferences = context.getSharedPreferences("notebook_display.pref", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized NotebookPreferences getInstance() {
        if (instance == null) {
            instance = new NotebookPreferences(Evernote.getAppContext());
        }

        return instance;
    }

    public boolean isEnabledAt(int position) {
        return preferences.getBoolean("H_R_" + position, true);
    }
}
