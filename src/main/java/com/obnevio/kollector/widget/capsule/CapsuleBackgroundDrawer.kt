/*
 * Draws a background behind every RoundedColorSpan of a laid-out text, picking one of four span
 * drawers by where the span's first and last lines fall against the last shown line. For each
 * span, draw finds the start and end x, widens them by the horizontal inset against the paragraph
 * direction, and hands the line range and x range to the chosen drawer. The four drawers are built
 * once in the constructor and reused for every span and every call.
 */
package com.obnevio.kollector.widget.capsule

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.Spanned
import com.obnevio.lightnote.widget.LightNoteWebTextUtils

/**
 * Draws the rounded background of each tag capsule of a text: one piece when the capsule sits on
 * one line, start, middle and end pieces when it wraps. A capsule cut off by the last shown line
 * ends in the extra piece.
 */
class CapsuleBackgroundDrawer(
    horizontalPadding: Int,
    verticalPadding: Int,
    leftDrawable: Drawable,
    middleDrawable: Drawable,
    rightDrawable: Drawable,
    extraDrawable: Drawable
) {
    private val single = SingleRoundedBgSpan(horizontalPadding, verticalPadding, middleDrawable)
    private val cut = SingleRoundedBgSpan(horizontalPadding, verticalPadding, extraDrawable)
    private val multi = TriSegmentRoundedBgSpan(horizontalPadding, verticalPadding, leftDrawable, middleDrawable, rightDrawable)
    /**
     * multiCut keeps the left and middle pieces of multi but ends in extraDrawable, as cut does
     * for single.
     */
    private val multiCut = TriSegmentRoundedBgSpan(horizontalPadding, verticalPadding, leftDrawable, middleDrawable, extraDrawable)

    fun draw(canvas: Canvas, text: Spanned, layout: Layout, maxLines: Int) {
        // lastLine is the last line that is shown: 5 laid-out lines with maxLines 3 give 2, and 2
        // lines with maxLines 3 give 1.
        val lastLine = minOf(layout.lineCount, maxLines) - 1
        for (span in text.getSpans(0, text.length, LightNoteWebTextUtils.RoundedColorSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            val startLine = layout.getLineForOffset(start)
            // Spans that start below the last shown line are skipped; a span that starts on it is
            // still drawn.
            if (startLine > lastLine) continue
            val endLine = layout.getLineForOffset(end)
            // Paragraph direction is 1 for left-to-right and -1 for right-to-left, so the start
            // moves back by the inset and the end moves forward in reading order. For example, a
            // left-to-right start at x 40 with inset 6 gives 34.
            val startX = (layout.getPrimaryHorizontal(start) + -1 * layout.getParagraphDirection(startLine) * single.horizontalInset).toInt()
            val endX = (layout.getPrimaryHorizontal(end) + layout.getParagraphDirection(endLine) * single.horizontalInset).toInt()
            when {
                endLine > lastLine && startLine < lastLine -> multiCut.draw(canvas, layout, startLine, lastLine, startX, layout.getLineRight(lastLine).toInt())
                // Here startLine equals lastLine, since a greater one was skipped and a smaller
                // one took the first branch, so only that line is drawn, up to its right edge.
                endLine > lastLine -> cut.draw(canvas, layout, startLine, startLine, startX, layout.getLineRight(startLine).toInt())
                startLine == endLine -> single.draw(canvas, layout, startLine, endLine, startX, endX)
                else -> multi.draw(canvas, layout, startLine, endLine, startX, endX)
            }
        }
    }
}
