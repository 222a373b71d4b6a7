/*
 * A single-method callback that receives a LandingActivity instance once one is available.
 */
package com.evernote.ui.landing

internal fun interface LandingActivityListener {
    fun onLandingActivity(activity: LandingActivity)
}
