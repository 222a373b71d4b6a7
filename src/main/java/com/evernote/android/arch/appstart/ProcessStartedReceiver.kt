package com.evernote.android.arch.appstart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * [ProcessStartedReceiver]s will be invoked in every application process upon the creation of a new process.
 */
abstract class ProcessStartedReceiver : BroadcastReceiver() {
    /**
     * Deliberately empty and final. Subclasses are declared as receivers only so the package
     * manager can find them.
     */
    final override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        // Receivers are instantiated and invoked directly by ProcessNameProvider
    }

    /**
     * Will be called when the process in which this receiver is located was started
     */
    open fun onProcessStarted(
        context: Context,
        process: ProcessType
    ): Unit = Unit

    /**
     * Will be called when the process in which this receiver is located was started after an app upgrade
     *
     * A subclass should only override this when it needs to get the extra
     * function of get the versionCode currently and the version code before the upgrade
     */
    open fun onProcessStartedWithVersion(
        context: Context,
        process: ProcessType,
        versionCodeTracker: VersionCodeTracker
    ): Unit = Unit

    /**
     * Always posts, so the action runs later, even when called from the main thread.
     */
    protected fun runOnMainThread(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
