/*
 * Copies the account's database file to the app's external files directory on a background thread.
 * The copy's name carries the current time in milliseconds, so repeated runs create separate
 * files. A missing database file is skipped, and any exception is logged rather than thrown.
 */
package com.evernote.ui

import android.content.Context
import com.evernote.provider.DatabaseHelper
import com.evernote.util.FileUtils
import java.io.File
import java.util.Objects
import com.evernote.util.StoragePathsFactory

internal open class CopyDatabaseThread(private val owner: TestPreferenceActivity.PreferenceActions) : Thread() {
    override fun run() {
        try {
            val dbPath: String = DatabaseHelper.getDBFilePath(
                owner.activity,
                owner.activity.account.info()
            )
            val dbFile = File(dbPath)
            if (dbFile.exists()) {
                val storage = StoragePathsFactory.getInstance()
                val context: Context = owner.activity
                // Throws NullPointerException if no storage paths instance exists; the catch below
                // then logs it.
                Objects.requireNonNull(storage)
                val externalFilesDir = context.getExternalFilesDir(null)
                // With no external files directory the parent is null, and File then uses the
                // child name alone as a relative path.
                val p = File(externalFilesDir?.path, "EvernoteDatabase_" + System.currentTimeMillis() + ".sqlite")
                FileUtils.copyFile(dbFile, p)
                TestPreferenceActivity.LOG.logDebug("db file copied to: $p", null)
            }
        } catch (e: Exception) {
            TestPreferenceActivity.LOG.logError("Couldn't move DB", e)
        }
    }
}
