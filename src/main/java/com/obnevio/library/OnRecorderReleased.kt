package com.obnevio.library

/** Posted once the recorder is released: the recording panel goes away. */
internal class OnRecorderReleased(private val fragment: MyLibraryFragment) : Runnable {
    override fun run() {
        if (fragment.isAttachedToActivity) {
            fragment.hideRecordingPanel()
        }
    }
}
