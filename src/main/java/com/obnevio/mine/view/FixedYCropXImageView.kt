package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A picture scaled to the view's height, cut to its width around the middle: a banner keeps its
 * full height whatever the screen's width.
 */
class FixedYCropXImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        val picture = drawable
        if (picture != null && picture.intrinsicHeight > 0) {
            val scale = (b - t).toFloat() / picture.intrinsicHeight
            imageMatrix = Matrix().apply {
                setScale(scale, scale)
                postTranslate(((r - l) - picture.intrinsicWidth * scale) / 2, 0f)
            }
        }
        return changed
    }
}
