/*
 * Draws a filled dot in the leading margin of the text this span covers, and indents that text by
 * the dot's diameter plus a gap. drawLeadingMargin runs for each line, but it paints only on the
 * line where the span starts, so a paragraph gets one dot. Paint style and color are changed for
 * the dot and then restored, so the text drawn later is unaffected.
 */
package com.obnevio.lightnote.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

class CircleLeadingMarginSpan(
    private val radius: Int,       // 圆点半径
    private val gapWidth: Int,     // 圆点与文字之间的间隙
    private val color: Int         // 圆点颜色，0 时沿用画笔颜色
) : LeadingMarginSpan {

    /**
     * Circle of the span's radius centred at the origin, built on the first hardware-accelerated
     * draw and reused; translating the canvas moves it into place.
     */
    private var circlePath: Path? = null

    override fun drawLeadingMargin(
        canvas: Canvas,
        paint: Paint,
        x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence,
        start: Int, end: Int,
        first: Boolean, layout: Layout?
    ) {
        // Only the line starting at the span's start offset gets a dot. The text must be Spanned,
        // or the cast throws.
        if ((text as Spanned).getSpanStart(this) == start) {
            val style = paint.style
            val oldColor = paint.color

            paint.style = Paint.Style.FILL
            if (color != 0) {
                paint.color = color
            }

            val centerY = when {
                layout != null -> {
                    val line = layout.getLineForOffset(start)
                    val baseline = layout.getLineBaseline(line)
                    // Dot centre sits two radii above the line baseline: radius 4 and baseline 100
                    // give 92.
                    baseline - (radius * 2f)
                }
                else -> (top + bottom) / 2f
            }
            // dir is the layout's +1 or -1 direction, so the centre lies one radius inward from x:
            // x 0, radius 4, dir 1 gives 4.
            val centerX = x + radius * dir.toFloat()
            if (canvas.isHardwareAccelerated) {
                if (circlePath == null) {
                    circlePath = Path().apply {
                        addCircle(0f, 0f, radius.toFloat(), Path.Direction.CW)
                    }
                }

                canvas.save()
                canvas.translate(centerX, centerY)
                circlePath?.let {
                    canvas.drawPath(it, paint)
                }
                canvas.restore()

            } else {
                canvas.drawCircle(centerX, centerY, radius.toFloat(), paint)
            }

            paint.style = style
            paint.color = oldColor
        }
    }

    /**
     * Same indent on every line: radius 4 and gap 8 give 16.
     */
    override fun getLeadingMargin(first: Boolean): Int {
        return radius * 2 + gapWidth
    }
}
