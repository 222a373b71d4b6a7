/*
 * Glide target that puts the decoded bitmap into the crop view once loading finishes.
 * onLoadCleared is empty, so clearing the load leaves the view showing its last bitmap.
 */
package com.obnevio.album.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.obnevio.album.widget.AlbumCropImageView
import com.obnevio.lightnote.R
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class CropBitmapTarget(private val activity: CropPhotoActivity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        activity.findViewById<AlbumCropImageView>(R.id.cropImageView).setImageBitmap(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
