package com.evernote.android.arch.appstart

import android.app.ActivityManager
import android.os.Process

class ProcessDetector(private val activityManager: ActivityManager) {
    /**
     * Returns null when the pid is in neither list, or when a forked name matches no type.
     */
    fun findCurrentProcess(): ProcessType? {
        val myPid = Process.myPid()

        // fall back to the running services when the process isn't listed among the running app processes
        val processName = activityManager.runningAppProcesses?.firstOrNull { it.pid == myPid }?.processName
            ?: activityManager.getRunningServices(100)?.firstOrNull { it.pid == myPid }?.process

        return if (processName != null) {
            when {
                // A blank name, or one containing ":", is matched by suffix against the forked
                // types. Any other name counts as MAIN.
                processName.isBlank() || processName.contains(":") -> ProcessType
                    .values()
                    .filter { it.forked }
                    .firstOrNull { processName.endsWith(it.processName) }
                else -> ProcessType.MAIN
            }
        } else null
    }
}
