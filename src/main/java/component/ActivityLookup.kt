package component

import android.app.Activity

/** Finds the component of the account an activity works in, or null when none resolves. */
interface ActivityLookup {
    fun fromActivity(activity: Activity): Any?
}
