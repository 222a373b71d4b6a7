/*
 * Regenerates the shared image whenever an observed flag changes, whatever the new value is.
 */
package com.evernote.ui.long_image

import androidx.lifecycle.Observer

internal class FlagChangedObserver<T>(private val activity: LongImagePreviewActivity) :
    Observer<T> {

    override fun onChanged(t: T) {
        // The cast still runs, so a non-Boolean value throws before shareImage is called.
        @Suppress("UNUSED_VARIABLE")
        val boolFlag = t as Boolean
        activity.shareImage()
    }

}
