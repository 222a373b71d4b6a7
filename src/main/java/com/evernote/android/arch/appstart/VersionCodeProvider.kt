package com.evernote.android.arch.appstart

/**
 * A component that hands out the process's [VersionCodeTracker].
 */
interface VersionCodeProvider {
    fun versionCodeTracker(): VersionCodeTracker
}
