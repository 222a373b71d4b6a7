package com.obnevio.album.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.obnevio.album.widget.AlbumCropImageView
import com.obnevio.lightnote.R
import imagetarget.ImageTarget
import imagetransition.Transition

class CropBitmapTarget(private val activity: CropPhotoActivity) : ImageTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The loaded bitmap goes straight into the crop view found on the activity.
        activity.findViewById<AlbumCropImageView>(R.id.cropImageView).setImageBitmap(resource)
    }

    /**
     * Nothing is done on clear, so the crop view keeps the last bitmap.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
