/*
 * Computes the vertical pixel bounds of a rounded background behind text lines, for subclasses
 * that paint it on a Canvas. A subclass implements draw for a run from startLine to endLine. For
 * each line it calls lineTop and lineBottom to get bounds widened by verticalInset.
 * horizontalInset stays public so subclasses can use it for their horizontal edges.
 */
package com.obnevio.kollector.widget.capsule

import android.graphics.Canvas
import android.text.Layout

abstract class RoundedBgSpanBase(val horizontalInset: Int, private val verticalInset: Int) {
    abstract fun draw(
            canvas: Canvas,
            layout: Layout,
            startLine: Int,
            endLine: Int,
            startXOffset: Int,
            endXOffset: Int
    )

    /**
     * Only the first line subtracts the layout's top padding. Every line's top is then raised by
     * verticalInset.
     */
    protected fun lineTop(layout: Layout, line: Int): Int {
        val expectLineTop =
                if (line == 0) {
                    layout.getLineTop(line) - layout.topPadding
                } else {
                    layout.getLineTop(line)
                }
        return expectLineTop - verticalInset
    }

    protected fun lineBottom(layout: Layout, line: Int): Int {
        var expectLineBottom = layout.getLineBottom(line)
        val isLastLine = line == (layout.lineCount - 1)
        var spacingAdd: Float = layout.spacingAdd
        val spacingMultiplier: Float = layout.spacingMultiplier

        // Removes inter-line spacing from every line except the last. With multiplier 1.5,
        // spacingAdd 0 and a 60 pixel line pitch, spacingAdd becomes 60 - 60 / 1.5 = 20, so the
        // bottom moves up 20.
        if ((spacingAdd != 0f || spacingMultiplier != 1f) && !isLastLine) {
            if (spacingMultiplier != 1f)
                spacingAdd =
                        (layout.getLineTop(line + 1) - layout.getLineTop(line)) -
                                (((layout.getLineTop(line + 1) - layout.getLineTop(line)) -
                                        spacingAdd) / spacingMultiplier)

            expectLineBottom =
                    (expectLineBottom - spacingAdd).toInt()
        }
        expectLineBottom += 5

        expectLineBottom =
                if (line == layout.lineCount - 1) {
                    expectLineBottom - layout.bottomPadding
                } else {
                    expectLineBottom
                }
        expectLineBottom += verticalInset
        return expectLineBottom
    }
}
