/*
 * Shows a loaded bitmap in the activity's SubsamplingScaleImageView. The value is cast to Bitmap
 * and set as the image source, then the view is set to scale 1, centered on source point (0,0),
 * the image's top-left corner.
 */
package com.evernote.ui.long_image

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.camera.view.R
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import io.reactivex.functions.Consumer

internal class ImageLoadConsumer<T>(private val activity: LongImagePreviewActivity) : Consumer<T> {
    override fun accept(bitmap: T) {
        activity.findViewById<SubsamplingScaleImageView>(R.id.image).setImage(ImageSource.bitmap(bitmap as Bitmap))
        activity.findViewById<SubsamplingScaleImageView>(R.id.image).apply {
            setScaleAndCenter(1f, PointF(0f, 0f))
        }
    }
}
