/*
 * Paints one drawable behind a run on a single line, using startLine's vertical bounds from the
 * base class.
 */
package com.obnevio.kollector.widget.capsule

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout

class SingleRoundedBgSpan(
    horizontalInset: Int,
    verticalInset: Int,
    private val drawable: Drawable
) : RoundedBgSpanBase(horizontalInset, verticalInset) {
    override fun draw(
        canvas: Canvas,
        layout: Layout,
        startLine: Int,
        endLine: Int,
        startXOffset: Int,
        endXOffset: Int
    ) {
        val lineTop = lineTop(layout, startLine)
        val lineBottom = lineBottom(layout, startLine)
        // Orders the offsets so the bounds stay valid in either direction: start 120 and end 40
        // give left 40 and right 120.
        val leftX: Int = startXOffset.coerceAtMost(endXOffset)
        val rightX: Int = startXOffset.coerceAtLeast(endXOffset)
        drawable.setBounds(leftX, lineTop, rightX, lineBottom - 0x3)
        drawable.draw(canvas)
    }
}
