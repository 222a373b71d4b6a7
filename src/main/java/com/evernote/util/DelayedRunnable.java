/*
 * Waits a fixed delay on whatever thread runs it, then hands the wrapped runnable to
 * BackgroundRunner for the main thread or a background thread, so that thread is blocked for the
 * whole delay.
 */
package com.evernote.util;

class DelayedRunnable implements Runnable {
    final long delayMillis;
    final boolean onMainThread;
    final Runnable runnable;

    DelayedRunnable(long delayMillis, boolean onMainThread, Runnable runnable) {
        this.delayMillis = delayMillis;
        this.onMainThread = onMainThread;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(this.delayMillis);
        } catch (Exception e) {
            // An interrupted or failed sleep is only logged, so the runnable is still dispatched,
            // possibly early.
            BackgroundRunner.LOG.logWarn("runAfterDelayImpl - exception thrown while sleeping: ", e);
        }
        BackgroundRunner.LOG.logDebug("runAfterDelayImpl - delay done; calling run() on runnable", null);
        if (this.onMainThread) {
            BackgroundRunner.runOnMainThread(this.runnable);
        } else {
            BackgroundRunner.runOnBackgroundThread(this.runnable);
        }
    }
}
