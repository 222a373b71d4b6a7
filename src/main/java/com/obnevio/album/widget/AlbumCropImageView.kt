/*
 * Crop view that dims the crop overlay's background only while a finger is down. It reaches the
 * cropper library's private overlay and background paint by reflection, and on each touch it
 * recolours that paint and redraws the overlay.
 */
package com.obnevio.album.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.theartofdev.edmodo.cropper.CropImageView
import com.theartofdev.edmodo.cropper.CropOverlayView
import com.obnevio.lightnote.R

class AlbumCropImageView : CropImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // getDeclaredField throws if the library has no field of that name, and a value of another
        // type leaves the property null.
        CropImageView::class.java.getDeclaredField("mCropOverlayView").apply {
            isAccessible = true
            cropOverlayView = get(this@AlbumCropImageView) as? CropOverlayView
        }
        CropOverlayView::class.java.getDeclaredField("mBackgroundPaint").apply {
            isAccessible = true
            paint = get(cropOverlayView) as? Paint
        }

    }

    private var cropOverlayView: CropOverlayView? = null
    private var paint: Paint? = null

    /**
     * The library handles the event first. The paint swap then runs only on down and up, and the
     * library's result is returned unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val dispatchTouchEvent = super.dispatchTouchEvent(ev)
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                paint?.color = ContextCompat.getColor(context, R.color.memo_common_bg_color_transparent)
                cropOverlayView?.invalidate()
            }
            MotionEvent.ACTION_UP -> {
                paint?.color = ContextCompat.getColor(context, R.color.memo_common_bg_color)
                cropOverlayView?.invalidate()
            }
        }
        return dispatchTouchEvent
    }
}
