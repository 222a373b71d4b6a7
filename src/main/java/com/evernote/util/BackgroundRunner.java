package com.evernote.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;
import com.evernote.ui.helper.NetworkUtils;

// Centralize apis that run code in background threads
public class BackgroundRunner {

    protected static final AppLogger LOG = AppLogger.forClass(BackgroundRunner.class);
    /**
     * Created when the class is initialised. Runnables posted here run on the main looper.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs a Runnable after a delay (background thread).
     *
     * @param delayMs Delay in milliseconds. Negative values are treated as 0.
     * @param runnable Runnable to be executed.
     */
    public static void runAfterDelayOnBackgroundThread(long delayMs, @NonNull Runnable runnable) {
        // Only failures while scheduling reach this catch. The runnable itself runs later on
        // another thread, so its exceptions are not logged here.
        try {
            runAfterDelay(delayMs, false, runnable);

        } catch (Exception e) {
            LOG.logError("runAfterDelayOnBackgroundThread - exception thrown: ", e);
        }
    }

    /**
     * Runs a Runnable after a delay
     *
     * @param delayMs Delay in milliseconds. Negative values are treated as 0.
     * @param runOnMainThread Execute Runnable on main thread
     * @param runnable Runnable to be executed. If null, nothing is run.
     */
    public static void runAfterDelay(long delayMs, boolean runOnMainThread, @Nullable Runnable runnable) {
        if (delayMs < 0) {
            LOG.logWarn("runAfterDelay - delayMs is negative; setting to 0", null);
            delayMs = 0;
        }

        if (runnable == null) {
            LOG.logWarn("runAfterDelay - runnable is null; aborting", null);

        } else {
            LOG.logDebug("runAfterDelayImpl - delayMs = " + delayMs + "; runOnMainThread = " + runOnMainThread, null);
            DelayedRunnable delayedRunnable = new DelayedRunnable(delayMs, runOnMainThread, runnable);
            // Every call starts a new, unpooled thread. The delay and the thread choice are
            // handled by DelayedRunnable.
            Thread thread = new Thread(delayedRunnable);
            thread.start();
        }
    }

    /**
     * Executes a Runnable on a new thread if called from the main thread. Otherwise, runs it on the calling thread.
     *
     * @param runnable Runnable to be executed. If null, nothing is run.
     * @return true if the Runnable was started on a new thread.
     */
    public static boolean runOnBackgroundThread(@Nullable Runnable runnable) {
        if (runnable == null) {
            LOG.logWarn("runOnBackgroundThread - runnable is null; aborting and returning false", null);
            return false;
        }

        // Off the main thread the runnable runs synchronously before this method returns, so a
        // false return does not mean it was skipped.
        if (NetworkUtils.isMainThread()) {
            // Execute the operation on another thread
            Thread thread = new Thread(runnable);
            thread.start();
            return true; // launched on secondary thread

        } else {
            // Execute the operation on the caller thread
            runnable.run();
            return false;
        }
    }

    /**
     * Executes a Runnable directly if called from the main thread. Otherwise, posts it to the main thread.
     *
     * @param runnable Runnable to be executed. If null, nothing is run.
     * @return true if the Runnable was posted to the main thread.
     */
    public static boolean runOnMainThread(@Nullable Runnable runnable) {
        if (runnable == null) {
            LOG.logWarn("runOnMainThread - runnable is null; aborting and returning false", null);
            return false;
        }

        // On the main thread it runs inline. Otherwise true only means it was queued, and it has
        // not necessarily run yet.
        if (NetworkUtils.isMainThread()) {
            // Execute the operation on the caller thread
            runnable.run();
            return false;

        } else {
            // Post the operation to the main thread
            mainHandler.post(runnable);
            return true; // posted to the main thread
        }
    }
}
