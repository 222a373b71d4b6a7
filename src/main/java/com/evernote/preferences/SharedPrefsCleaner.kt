package com.evernote.preferences

import app.account.AccountRegistry
import android.content.Context
import java.io.File

/**
 * Cleans bloated SharedPreferences files
 */
class SharedPrefsCleaner(
    private val context: Context,
    private val accountManager: AccountRegistry
) {

    /**
     * On an OutOfMemoryError, delete preference files larger than 1MB, except the default and account preferences
     */
    fun purgeLargePrefFiles(throwable: Throwable) {
        // Only an OutOfMemoryError triggers a purge; any other throwable leaves all files
        // untouched.
        if (throwable !is OutOfMemoryError) return

        val appDir = context.filesDir.parentFile
        // shared_prefs sits next to the files directory, under the app's data directory.
        val prefsDir = File(appDir, "shared_prefs")
        if (!prefsDir.exists()) return

        val defaultPreferencesName = "${context.packageName}_preferences.xml"
        val accounts = accountManager.getAccounts()
        // Account preference files are named "<userId>.pref.xml", one per registered account.
        val userPrefNames = mutableListOf<String>().also { list ->
            accounts.forEach { list.add("${it.userId}.pref.xml") }
        }

        prefsDir.listFiles().asSequence()
            .filter(LargeFileFilter())
            .filterNot(PrefFileNameFilter(defaultPreferencesName, userPrefNames))
            .forEach { it.delete() }
    }

    private class LargeFileFilter : (File) -> Boolean {
        /**
         * Only look at files larger than 1MB
         */
        override fun invoke(file: File): Boolean = file.isFile && file.length() > 1000000L
    }

    private class PrefFileNameFilter(
        private val defaultPreferencesName: String,
        private val accountPrefNames: List<String>
    ) : (File) -> Boolean {
        /**
         * Don't check default preferences or account preferences
         */
        override fun invoke(file: File): Boolean =
            file.name == defaultPreferencesName || accountPrefNames.contains(file.name)
    }
}
