/*
 * Paints rounded capsule backgrounds behind spanned text, then the text itself on top. The
 * background drawer is built once from the view's XML attributes, and every onDraw hands it the
 * current layout and maxLines.
 */
package com.obnevio.lightnote.widget.capsule

import android.content.Context
import android.graphics.Canvas
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.kollector.widget.capsule.CapsuleBackgroundDrawer
import com.obnevio.kollector.widget.capsule.TextRoundedBgAttributeReader

class CapsuleTextView : AppCompatTextView {

    private val capsuleDrawer: CapsuleBackgroundDrawer

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val attributeReader = TextRoundedBgAttributeReader(context, attrs)
        capsuleDrawer = CapsuleBackgroundDrawer(
            attributeReader.horizontalPadding,
            attributeReader.verticalPadding,
            attributeReader.leftDrawable,
            attributeReader.middleDrawable,
            attributeReader.rightDrawable,
            attributeReader.extraDrawable
        )
    }

    override fun onDraw(canvas: Canvas) {
        // The backgrounds need laid-out Spanned text, so plain strings, or a view not yet laid
        // out, go straight to normal text drawing.
        if (text is Spanned && layout != null) {
            val spanText = text as Spanned
            capsuleDrawer.draw(canvas, spanText, layout, maxLines)
        }
        // This runs after the drawer so the text is painted over the capsule backgrounds.
        super.onDraw(canvas)
    }
}
