package com.evernote.ui.helper;

import android.app.Activity;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Background work for a screen, which holds the screen weakly so that the work does not keep
 * a closed screen alive.
 */
public class EvernoteAsyncTask extends AsyncTask<Object, Object, Object> {
    private final WeakReference<Activity> activity;

    public EvernoteAsyncTask(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    /** Whether the screen is still there to show the result. */
    protected boolean isActivityAlive() {
        Activity host = activity.get();
        return host != null && !host.isFinishing() && !host.isDestroyed();
    }
}
