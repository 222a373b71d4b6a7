/*
 * Compares the installed version code with the one last stored for a process, to tell whether this
 * start follows an upgrade. The constructor reads the stored code, falling back through older keys
 * and files, and then overwrites it with the current code. A later tracker for the same process id
 * therefore reads the new value.
 */
package com.evernote.android.arch.appstart

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

class VersionCodeTracker(
    context: Context,
    process: ProcessType
) {
    private val versionCode: Long
    val storedVersionCode: Long

    /**
     * -1 means nothing was stored, as on a first install, and never counts as an upgrade. A stored
     * 41 with a current 42 gives true.
     */
    val isUpgraded: Boolean
        get() = storedVersionCode > -1 && storedVersionCode < versionCode

    init {
        val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

        // longVersionCode exists from API 28, and older releases offer only the int versionCode.
        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }

        val currentVersionName = packageInfo.versionName ?: versionCode.toString()

        // Each process type has its own file, so each process detects an upgrade on its own.
        val preferences = context.getSharedPreferences("app_version_code_" + process.id, Context.MODE_PRIVATE)
        preferences.getString(PREF_VERSION_NAME, null)

        //try to get the version code from the older preference keys and files
        var storedVersionCode = preferences.getLong(PREF_VERSION_CODE_LONG, -1)
        // The lookup tries the long key, then the old int key, then version_code in the default
        // preferences file, and stays -1 if all three are missing.
        if (storedVersionCode == -1L) {
            storedVersionCode = preferences.getInt(PREF_VERSION_CODE, -1).toLong()
            if (storedVersionCode == -1L) {
                storedVersionCode = context.getSharedPreferences(
                    context.packageName + "_preferences",
                    Context.MODE_PRIVATE
                )
                    .getInt("version_code", -1).toLong()
            }
        }

        //A stored version code above the current one (downgrade) is capped, so it doesn't count as an upgrade
        this.storedVersionCode = storedVersionCode.coerceAtMost(versionCode)

        preferences.edit()
            .putLong(PREF_VERSION_CODE_LONG, versionCode)
            .putString(PREF_VERSION_NAME, currentVersionName)
            .apply()
    }

    companion object {
        /**
         * old preference key
         */
        private const val PREF_VERSION_CODE = "PREF_VERSION_CODE"

        /**
         * current preference key
         */
        private const val PREF_VERSION_CODE_LONG = "PREF_VERSION_CODE_LONG"

        private const val PREF_VERSION_NAME = "PREF_VERSION_NAME"
    }
}
