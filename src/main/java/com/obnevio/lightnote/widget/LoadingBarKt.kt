/*
 * Activity extensions that add and remove a global loading view in the activity's content frame,
 * each running its work on the UI thread.
 */
package com.obnevio.lightnote.widget

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.lightnote.R

/**
 * Yields null instead of throwing if the lookup fails.
 */
private fun findContentLayout(activity: AppCompatActivity): FrameLayout? = runCatching {
    activity.findViewById<FrameLayout>(android.R.id.content)
}.getOrNull()

fun AppCompatActivity.dismissProgressBar() {
    runOnUiThread {
        runCatching {
            findContentLayout(this)?.run {
                // Removes the container only if it is present, and resets the tag marking it as
                // added; otherwise nothing happens.
                findViewById<View>(R.id.kollector_global_loading_container)?.let {
                    removeView(it)
                    setTag(R.id.kollector_has_add_loading_tag, false)
                }
            }
        }
    }
}

fun AppCompatActivity.showProgressBar(
    cancelable: Boolean = false,
    canceledOnTouchOutside: Boolean = false
) {
    runOnUiThread(NetLoadingProgressRunnable(this, canceledOnTouchOutside, cancelable))
}
