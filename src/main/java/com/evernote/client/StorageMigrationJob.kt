package com.evernote.client

import android.app.Activity
import android.content.Context
import com.evernote.Evernote
import com.evernote.util.Global
import java.io.File

/**
 * Brings each account's files to the storage layout of this version, [TARGET_VERSION]: database
 * and files in the app's internal storage, where StoragePaths keeps them, so moving an account
 * there only records the layout its data path stands at. Work that hands files to the camera, the
 * inking editor or another app first makes sure the current account is migrated.
 */
object StorageMigrationJob {
    /** The layout this version keeps: the database on internal storage. */
    const val TARGET_VERSION = 12

    @Volatile
    private var scenario = 0

    @Volatile
    private var foreground = false

    private fun prefs() = Evernote.getAppContext().getSharedPreferences("storage_migration", Context.MODE_PRIVATE)

    /** Records that the account's data now stands in the target layout. */
    @JvmStatic
    fun startMigration(info: AppAccountInfo?) {
        val account = info?.getAccount() ?: return
        prefs().edit().putInt("version_${account.userId}", TARGET_VERSION).putInt("scenario", scenario).apply()
    }

    /** Migrates the current account unless it already stands in the target layout. */
    @JvmStatic
    fun ensureMigrated() {
        val account = Global.accountManager().getAccount()
        if (account.isSignedIn && prefs().getInt("version_${account.userId}", 0) < TARGET_VERSION) {
            startMigration(account.info())
        }
    }

    @JvmStatic
    fun run() = ensureMigrated()

    @JvmStatic
    fun checkMigration() = ensureMigrated()

    /** Before a file goes to another app, it must be where this layout keeps it. */
    @JvmStatic
    fun prepareForExternalApp() = ensureMigrated()

    /** A test build's migration scenario; the next migration records it. */
    @JvmStatic
    fun setScenario(scenario: Int) {
        this.scenario = scenario
    }

    @JvmStatic
    fun onActivityStarted(activity: Activity) {
        if (foreground) ensureMigrated()
    }

    @JvmStatic
    fun onAppForegrounded() {
        foreground = true
    }

    @JvmStatic
    fun onAppBackgrounded() {
        foreground = false
    }

    /** Whether a su binary is installed (reported in diagnostics). */
    @JvmStatic
    fun isRooted(): Boolean = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }
}
