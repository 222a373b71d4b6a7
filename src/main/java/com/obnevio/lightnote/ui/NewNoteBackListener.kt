/*
 * On a shake, launches the new-note screen and vibrates, unless a launch is already flagged as
 * starting.
 */
package com.obnevio.lightnote.ui

import com.obnevio.lightnote.activity.MemoNewNoteActivity
import com.obnevio.lightnote.util.ShakeDetector

class NewNoteBackListener(private val activity: MemoMainActivity) : ShakeDetector.OnShakeListener {
    override fun onShake() {
        val launcher = MemoNewNoteActivity.launcher
        // Returning early keeps repeated shakes from relaunching the screen or vibrating again.
        if (MemoNewNoteActivity.isStarting.get()) {
            return
        }

        launcher.start(activity)
        MemoMainActivity.vibrate(activity)
    }
}
