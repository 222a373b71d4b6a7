/*
 * Paints a background across a run that spans several lines, using three drawables. The first and
 * last lines each get an end-cap drawable, chosen by comparing the run's offset with the line
 * edge. Every line in between gets middleDrawable across its full width. For right-to-left
 * paragraphs, judged from startLine, the code uses the opposite line edge.
 */
package com.obnevio.kollector.widget.capsule

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout

class TriSegmentRoundedBgSpan(
    horizontalInset: Int,
    verticalInset: Int,
    private val leftDrawable: Drawable,
    private val middleDrawable: Drawable,
    private val rightDrawable: Drawable
) : RoundedBgSpanBase(horizontalInset, verticalInset) {
    override fun draw(
        canvas: Canvas,
        layout: Layout,
        startLine: Int,
        endLine: Int,
        startXOffset: Int,
        endXOffset: Int
    ) {
        //Draw top line
        val isRtl = layout.getParagraphDirection(startLine) == Layout.DIR_RIGHT_TO_LEFT
        val startLineRight =
            (if (isRtl) layout.getLineLeft(startLine) - horizontalInset
            else layout.getLineRight(startLine) + horizontalInset).toInt()
        var lineBottom = lineBottom(layout, startLine)
        var lineTop = lineTop(layout, startLine)
        // Example, left to right: a line right edge of 300 with inset 8 gives startLineRight 308.
        // startXOffset 50 is not beyond it, so leftDrawable spans 50 to 308.
        if (startXOffset > startLineRight) {
            rightDrawable.setBounds(startLineRight, lineTop, startXOffset, lineBottom - 0x3)
            rightDrawable.draw(canvas)
        } else {
            leftDrawable.setBounds(startXOffset, lineTop, startLineRight, lineBottom - 0x3)
            leftDrawable.draw(canvas)
        }

        //Draw the full lines in between
        for (line in startLine + 1 until endLine) {
            // The loop runs zero times when endLine is startLine or startLine + 1.
            lineTop = lineTop(layout, line)
            lineBottom = lineBottom(layout, line)
            val left = layout.getLineLeft(line).toInt() - horizontalInset
            val right = layout.getLineRight(line).toInt() + horizontalInset
            middleDrawable.setBounds(left, lineTop, right, lineBottom - 0x3)
            middleDrawable.draw(canvas)
        }

        //Draw bottom line
        val endLineRight =
            (if (isRtl) layout.getLineRight(endLine) + horizontalInset
            else layout.getLineLeft(endLine) - horizontalInset).toInt()
        lineBottom = lineBottom(layout, endLine)
        lineTop = lineTop(layout, endLine)
        // Mirrors the first line. With a line left edge of 0 and inset 8, endLineRight is -8, so
        // an endXOffset of 120 picks rightDrawable from -8 to 120.
        if (endLineRight > endXOffset) {
            leftDrawable.setBounds(endXOffset, lineTop, endLineRight, lineBottom - 0x3)
            leftDrawable.draw(canvas)
        } else {
            rightDrawable.setBounds(endLineRight, lineTop, endXOffset, lineBottom - 0x3)
            rightDrawable.draw(canvas)
        }
    }
}
