/*
 * Regenerates the shared image when an observed string changes, after casting the value to String.
 */
package com.evernote.ui.long_image

import androidx.lifecycle.Observer

internal class StringChangedObserver<T>(private val activity: LongImagePreviewActivity) :
    Observer<T> {

    override fun onChanged(t: T) {
        val newString = t as String
        activity.shareImage()
    }

}
