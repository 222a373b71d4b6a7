/*
 * Glide bitmap target that, once a bitmap arrives, sets the given ImageView to a fixed width and a
 * height scaled to keep the bitmap's aspect ratio.
 */
package com.obnevio.lightnote.util

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition

class ScaledImageTarget(private val imageView: ImageView, private val width: Int, view: ImageView) : BitmapImageViewTarget(view) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        super.onResourceReady(resource, transition)
        val imageW = resource.width
        val imageH = resource.height
        //ImageView宽高
        val layoutParams = imageView.layoutParams
        // Integer math. An 800×600 bitmap with width 400 gives 600*400/800 = 300, and any fraction
        // is truncated.
        layoutParams.height = imageH * width / imageW
        layoutParams.width = width
        imageView.layoutParams = layoutParams
    }
}
