/*
 * Logs each permission result as an event in category permissions, with the permission's and the
 * result's enum names, lowercased, as action and label.
 */
package com.evernote.client.tracker

import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager

/** Tracks every answer to a permission request. */
class PermissionTracker : PermissionManager.Listener {
    override fun onPermissionResult(permission: Permission, result: PermissionManager.PermissionResult) {
        AnalyticsTracker.trackEvent("permissions", permission.name.lowercase(), result.name.lowercase())
    }
}
