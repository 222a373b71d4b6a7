/*
 * Process-wide singleton that keeps the current activity through a weak reference and holds a list
 * of activities that callers add and remove. Each of these two is guarded by its own lock.
 */
package com.obnevio.utils

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityTracker private constructor() {
    companion object {
        @JvmStatic
        val instance = ActivityTracker()
    }

    /**
     * The reference is weak, so the tracker does not keep an activity alive, and currentActivity
     * reads null once that activity is collected.
     */
    private var currentRef: WeakReference<Activity>? = null

    val activityList by lazy {
        ArrayList<Activity>()
    }

    private val lock1 = Any()
    private val lock2 = Any()

    val currentActivity: Activity?
        get() {
            synchronized(lock1) {
                return currentRef?.get()
            }
        }

    fun setCurrentActivity(activity: Activity) {
        synchronized(lock1) {
            currentRef = WeakReference(activity)
        }
    }

    fun addActivity(activity: Activity) {
        synchronized(lock2) {
            activityList.add(activity)
        }
    }

    fun removeActivity(activity: Activity) {
        synchronized(lock2) {
            if (activityList.contains(activity)) {
                activityList.remove(activity)
            }
        }
    }
}
