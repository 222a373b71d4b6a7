/*
 * Sizes and draws the small dot under a selected calendar cell. updateSizes must run before
 * drawSelectedCircle, because it sets the radius and dotRadius that the drawing reads; until then
 * both are 0 and the dot has no size.
 */
package com.obnevio.lightnote.widget.calendar

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.util.AppUtils

class SelectedDotRenderer {

    var radius = 0
        private set
    val topPadding = CalendarUtils.dpToPx(10)
    var dotRadius = 0
        private set
    var realItemHeight = 0
        private set
    private val bottomPadding = CalendarUtils.dpToPx(10)
    val primaryPaint: Paint = Paint().apply {
        color = Color.GRAY
        isAntiAlias = true }
    val secondaryPaint: Paint = Paint().apply {
        color = Color.GRAY
        isAntiAlias = true
    }

    fun updateSizes(itemHeight: Int, itemWidth: Int) {
        dotRadius = CalendarUtils.dpToPx(3)
        realItemHeight = itemHeight - bottomPadding - topPadding
        // Radius is half the smaller of the cell width and the padded height: if the two paddings
        // total 40 px, itemHeight 100 gives realItemHeight 60, and itemWidth 50 then gives radius
        // 25.
        radius = if (itemWidth <= realItemHeight) itemWidth / 2
        else realItemHeight / 2
        AppUtils.logInfo( "onPreviewHook realItemHeight = $realItemHeight ; mRadius = $radius ; itemWidth = $itemWidth")
    }

    fun drawSelectedCircle(canvas: Canvas, selectedPaint: Paint, itemWidth: Int, x: Int, y: Int) {
        val cx = x + itemWidth / 2
        // The save and restore pair keeps the translate below from shifting later drawing on the
        // same canvas.
        canvas.save()
        AppUtils.logInfo("drawSelectedCircle itemWidth = $itemWidth ; x = $x ; y = $y")
        val dotCenterX = cx.toFloat()
        // The dot sits below the selection circle, offset by the top padding and 3dp
        val dotCenterY = (y + 2f * radius.toFloat() + topPadding) + dotRadius + CalendarUtils.dpToPx(3)
        canvas.translate(dotCenterX, dotCenterY)
        canvas.drawCircle(0f, 0f, dotRadius.toFloat(), selectedPaint)
        canvas.restore()
    }

}
