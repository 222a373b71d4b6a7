/*
 * Makes the crop view background transparent while a finger is down and restores the common
 * background when it lifts. It returns false, so the touch still reaches the crop view and the
 * crop view handles the drag itself.
 */
package com.obnevio.album.ui

import android.view.MotionEvent
import android.view.View
import com.obnevio.album.widget.AlbumCropImageView
import com.obnevio.lightnote.R

class CropTouchListener(private val activity: CropPhotoActivity) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                activity.findViewById<AlbumCropImageView>(R.id.cropImageView).setBackgroundColor(activity.resources.getColor(R.color.memo_common_bg_color))
            }
            MotionEvent.ACTION_DOWN -> {
                activity.findViewById<AlbumCropImageView>(R.id.cropImageView).setBackgroundColor(activity.resources.getColor(R.color.memo_common_bg_color_transparent))
            }
            else -> {
            }
        }
        return false
    }
}
