package oemstate;

import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.Evernote;

import messaging.RefreshConfig;

/**
 * When the OEM engine may ask the server again: a response sets the refresh rate and starts the
 * wait, and a reset lets the next check through at once. Kept in the "OEMEngineClock" preferences.
 */
public final class OEMEngineClock {

    private static final OEMEngineClock INSTANCE = new OEMEngineClock();

    private OEMEngineClock() {
    }

    public static OEMEngineClock getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppPreferences.getPreferences(Evernote.getAppContext(), "OEMEngineClock");
    }

    public synchronized void setRefreshRateMinutes(int minutes) {
        prefs().edit().putInt("refreshRateMinutes", minutes).putLong("lastRefresh", System.currentTimeMillis()).apply();
    }

    /** True when no refresh was recorded, or the refresh rate has passed since the last one. */
    public synchronized boolean canRefresh() {
        long last = prefs().getLong("lastRefresh", 0);
        int minutes = prefs().getInt("refreshRateMinutes", RefreshConfig.getInstance().getDefaultRefreshRateMinutes());
        return last == 0 || System.currentTimeMillis() - last >= minutes * 60_000L;
    }

    /** A refresh ended, answered or not: the next waits the refresh rate from now. */
    public synchronized void onRefreshFinished() {
        prefs().edit().putLong("lastRefresh", System.currentTimeMillis()).apply();
    }

    public synchronized void reset(String reason) {
        prefs().edit().remove("lastRefresh").apply();
    }
}
