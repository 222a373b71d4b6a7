/*
 * Reads the pixel insets and the four background drawables for the rounded text background from
 * XML attributes, falling back to the RoundedBgTextView style.
 */
package com.obnevio.kollector.widget.capsule

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.res.getDrawableOrThrow
import app.sync.ROUNDEDTEXTVIEW_ATTRS
import com.obnevio.lightnote.R

class TextRoundedBgAttributeReader(context: Context, attributeSet: AttributeSet?) {
    val leftDrawable: Drawable
    val middleDrawable: Drawable
    val rightDrawable: Drawable
    val extraDrawable: Drawable
    val horizontalPadding: Int
    val verticalPadding: Int

    init {
        val typedArray =
            context.obtainStyledAttributes(attributeSet,
                ROUNDEDTEXTVIEW_ATTRS,
                0,
                   R.style.RoundedBgTextView
                )

        // Each index is a position in ROUNDEDTEXTVIEW_ATTRS. Missing dimensions default to 0,
        // while each getDrawableOrThrow call throws IllegalArgumentException when its attribute is
        // undefined.
        horizontalPadding = typedArray.getDimensionPixelSize(0x4, 0)
        verticalPadding = typedArray.getDimensionPixelSize(0x5, 0)
        leftDrawable = typedArray.getDrawableOrThrow(0x0)
        middleDrawable = typedArray.getDrawableOrThrow(0x1)
        rightDrawable = typedArray.getDrawableOrThrow(0x2)
        extraDrawable = typedArray.getDrawableOrThrow(0x3)
        // Recycling must come after the last read, because the TypedArray cannot be used
        // afterwards.
        typedArray.recycle()
    }
}
