/*
 * Stores a changed theme on the preview activity and then regenerates the shared image with it.
 */
package com.evernote.ui.long_image

import androidx.lifecycle.Observer
import com.evernote.ui.long_image.theme.ThemeData

internal class ThemeChangedObserver<T>(private val activity: LongImagePreviewActivity) :
    Observer<T> {

    override fun onChanged(t: T) {
        val themeData = t as ThemeData
        // The theme is assigned before shareImage is called, so the regenerated image uses the new
        // theme.
        activity.themeStyle = themeData
        activity.shareImage()
    }
}
