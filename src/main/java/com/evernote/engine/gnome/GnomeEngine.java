package com.evernote.engine.gnome;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * The in-app message engine: runs from the start screen until shut down, and holds its messages
 * back while an upgrade or payment screen shows.
 */
public class GnomeEngine {
    private static final GnomeEngine INSTANCE = new GnomeEngine();

    private boolean enabled = true;
    private boolean tierSelectionVisible;
    private boolean paymentScreenVisible;
    @Nullable
    private WeakReference<Activity> host;

    public static GnomeEngine getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Activity activity) {
        if (enabled) {
            host = new WeakReference<>(activity);
        }
    }

    public synchronized void shutdown() {
        host = null;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setTierSelectionVisible(boolean visible) {
        tierSelectionVisible = visible;
    }

    public synchronized void setPaymentScreenVisible(boolean visible) {
        paymentScreenVisible = visible;
    }

}
