/*
 * Shows and hides a full-screen loading view laid over an activity's content FrameLayout, with
 * both functions running their work on the UI thread. showProgressBar inflates the view once and
 * marks the container with a tag so that repeat calls add nothing. It also registers a lifecycle
 * observer that hides the view on ON_STOP. dismissProgressBar removes the view and clears the tag
 * so that a later show can add it again.
 */
package com.obnevio.lightnote.widget

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obnevio.lightnote.R

fun AppCompatActivity.dismissProgressBar() {
    runOnUiThread {
        // Any exception during lookup or removal is swallowed, so dismissing when nothing is shown
        // does nothing.
        kotlin.runCatching {
            findContentLayout()?.let { container ->
                val loadingView = container.findViewById<View>(R.id.kollector_global_loading_container)
                if (loadingView != null) {
                    container.removeView(loadingView)
                    container.setTag(R.id.kollector_has_add_loading_tag, false)
                }
            }
        }
    }
}

private fun AppCompatActivity.findContentLayout(): FrameLayout? {
    return kotlin.runCatching {
        findViewById<FrameLayout>(android.R.id.content)
    }.getOrNull()
}

fun AppCompatActivity.showProgressBar(dismissOnTap: Boolean = false) {
    runOnUiThread {
        findContentLayout()?.let { container ->
            val added = container.getTag(R.id.kollector_has_add_loading_tag) as? Boolean ?: false
            // Returning here also skips registering another stop observer.
            if (added) {
                //已经add过，不再add
                return@runOnUiThread
            }

            val loadingView = layoutInflater.inflate(R.layout.kollector_global_loading, null)
            val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // The view takes clicks either way, so touches do not reach the content below even
            // when dismissOnTap is false.
            loadingView.setOnClickListener {
                if (dismissOnTap) {
                    dismissProgressBar()
                }
            }

            layoutParams.gravity = Gravity.CENTER

            container.addView(loadingView, layoutParams)
            container.setTag(R.id.kollector_has_add_loading_tag, true)
        }

        // Reached after the view is added, or when no content layout is found. The observer
        // removes itself after its first ON_STOP.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    dismissProgressBar()
                    lifecycle.removeObserver(this)
                }
            }
        })
    }
}
