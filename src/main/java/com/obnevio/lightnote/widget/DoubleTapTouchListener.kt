package com.obnevio.lightnote.widget

import android.view.MotionEvent
import android.view.View
import java.util.Timer
import java.util.TimerTask

/**
 * A view touch listener which detects only double taps. It delays the touch events for a short
 * period of time to determine if the user did tap once or twice.
 */
class DoubleTapTouchListener(
    /**
     * Gets the callback which will be invoked when the user double tapped on the view.
     * @return The callback.
     */
    val callback: DoubleTapCallback
) : View.OnTouchListener {

    private var tapCount = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Views without an id are not handled, and the touch is passed on.
        if (v.id != 0) {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    // Each release schedules its own check 200 ms later. The first check to run
                    // decides and resets the count, so three fast taps give no callback.
                    tapCount++
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            v.post {
                                if (tapCount == 2) {
                                    // Runs on the UI thread.
                                    callback.onDoubleTap(v)
                                }
                                tapCount = 0
                            }
                        }
                    }, 200L)
                }
            }
            return true
        }
        return false
    }

}
