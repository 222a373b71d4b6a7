/*
 * Tiles a text watermark diagonally across a canvas. Drawing is skipped when the text or watermark
 * is null, or when the watermark is the empty kind. Otherwise the canvas is saved, shifted and
 * rotated by -35 degrees. A square with side length is then filled with repeated text in the
 * watermark's color and typeface at 30sp. The canvas is restored at the end, so later painters see
 * the untransformed state.
 */
package app.canvasdraw

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import com.evernote.ui.long_image.watermark.EmptyWatermarkData
import com.evernote.ui.long_image.watermark.WatermarkData
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import kotlin.math.sqrt

/**
 * 绘制文字水印
 */
class TextWatermarkDecoration(
        private val watermark: WatermarkData?,
        private val text: String?
) : LongImagePainter {
    /**
     * 文字水印间距
     */
    private val gapX = CalendarUtils.dpToPx(75)
    /**
     * Row spacing is twice the column spacing.
     */
    private val gapY = gapX * 2

    override fun draw(canvas: Canvas) {
        if (text == null || watermark == null) {
            return
        }
        if (watermark is EmptyWatermarkData) {
            return
        }
        val parentWidth = canvas.width
        val parentHeight = canvas.height
        canvas.save()
        // length is the longer side times the square root of two, which is the diagonal of a
        // square on that side; for example, 1000 px gives 1414.
        val length: Int = if (parentWidth > parentHeight)
            sqrt(parentWidth * parentWidth * 2.0).toInt()
        else
            sqrt(parentHeight * parentHeight * 2.0).toInt()

        if (parentWidth > parentHeight) {
            // With a longer side of 1000 and gap g, this shifts by (-414 - g, 414 + g), moving the
            // rotated grid so it can cover the whole canvas.
            canvas.translate((parentWidth - length - gapX).toFloat(), (length - parentWidth + gapX).toFloat())
        } else {
            canvas.translate((parentHeight - length - gapX).toFloat(), (length - parentHeight + gapX).toFloat())
        }
        canvas.rotate(-35f)
        val textPaint: Paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = watermark.textColor
        textPaint.textSize = CalendarUtils.spToPx(30f).toFloat()
        textPaint.typeface = watermark.typeface
        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        val width = bounds.width()
        val height = bounds.height()

        var startY = 0
        var x = 0
        // Columns step by text width plus gapX, and rows step by text height plus gapY, until each
        // passes length.
        while (x <= length) {
            var y = startY
            while (y <= length) {
                canvas.drawText(text, x.toFloat(), y.toFloat(), textPaint)
                y += height + gapY
            }
            // Each new column starts 20dp higher than the last. Kotlin's % keeps the sign of a
            // negative left side, so startY stays between minus one row pitch and 0.
            startY = (startY - CalendarUtils.dpToPx(20)) % (height + gapY)
            x += width + gapX
        }
        // Undoes the translate and rotate done after save above.
        canvas.restore()
    }
}
