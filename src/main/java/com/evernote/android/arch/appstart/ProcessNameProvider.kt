/*
 * Runs app-start wiring from a ContentProvider's onCreate. A subclass names its ProcessType, and
 * onCreate stores it in ProcessType.currentProcess and takes the VersionCodeTracker from the
 * VersionCodeProvider component. It then reflectively creates the package's PROCESS_STARTED
 * receivers and calls their start hooks in order. Every data operation throws
 * UnsupportedOperationException.
 */
package com.evernote.android.arch.appstart

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import component.ComponentRegistry

/**
 * Records the current process on creation and notifies every non-exported [ProcessStartedReceiver] of the app.
 */
abstract class ProcessNameProvider : ContentProvider() {
    abstract val process: ProcessType

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = throw UnsupportedOperationException()

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw UnsupportedOperationException()

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw UnsupportedOperationException()

    override fun getType(uri: Uri): String? = throw UnsupportedOperationException()

    final override fun onCreate(): Boolean {
        // currentProcess may be set only once per process, so a second call throws
        // IllegalStateException.
        check(ProcessType.currentProcess == null) { "Process name was already set, this shouldn't happen" }

        ProcessType.currentProcess = process

        requireNotNull(context).apply {
            val process = process

            val initialAppState = ComponentRegistry.componentFor(this, VersionCodeProvider::class.java).versionCodeTracker()

            // The query finds only receivers in this package, and GET_META_DATA loads the order
            // meta-data that OrderComparator reads. Because the sequence is lazy, each class is
            // created just before it is called.
            val registeredReceivers = packageManager
                .queryBroadcastReceivers(
                    Intent("com.evernote.action.PROCESS_STARTED").setPackage(packageName),
                    PackageManager.GET_META_DATA
                )
                .mapNotNull { receiver -> receiver?.activityInfo }
                .filterNot { activity -> activity.exported }
                .sortedWith(OrderComparator())
                .asSequence()
                .map { it.name }
                .map {
                    // Classes that fail to load or instantiate become null and are dropped, as are
                    // instances that are not ProcessStartedReceiver.
                    try {
                        Class.forName(it).newInstance()
                    } catch (ignored: Exception) {
                        null
                    }
                }
                .filterIsInstance<ProcessStartedReceiver>()

            for (receiver in registeredReceivers) {
                receiver.onProcessStarted(this, process)

                // onProcessStartedWithVersion runs after onProcessStarted, and only when the
                // tracker reports an upgrade.
                if (initialAppState.isUpgraded) {
                    receiver.onProcessStartedWithVersion(this, process, initialAppState)
                }
            }
        }

        return true
    }
}
