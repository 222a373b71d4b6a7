/*
 * Stores a changed watermark on the preview activity and then regenerates the shared image with
 * that watermark.
 */
package com.evernote.ui.long_image

import androidx.lifecycle.Observer
import com.evernote.ui.long_image.watermark.WatermarkData

internal class WatermarkChangedObserver<T>(private val context: LongImagePreviewActivity) :
    Observer<T> {

    override fun onChanged(value: T) {
        val watermarkData = value as WatermarkData
        context.watermarkStyle = watermarkData
        context.shareImage()
    }
}
