/*
 * Draws up to four corner images from the theme onto a long-image canvas. Each corner bitmap that
 * exists is scaled to a height of 100dp, then drawn at its scaled size, with the source rect
 * covering the whole bitmap. Top corners sit flush with the canvas top edge. Bottom corners are
 * raised margin pixels above the bottom edge. Left images start at x 0, and right images end at
 * the canvas width.
 */
package app.canvasdraw

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import app.util.AppUtils2
import com.evernote.ui.long_image.theme.ThemeData
import com.obnevio.lightnote.widget.calendar.CalendarUtils

/**
 * 绘制四角装饰图片
 */
class CornerBitmapDecoration(
        private val theme: ThemeData?,
        private val margin: Int
) : LongImagePainter {
    override fun draw(canvas: Canvas) {
        // With no theme nothing is drawn; a missing bitmaps set or a missing single corner only
        // skips that corner.
        theme?: return
        val leftTop = theme.bitmaps?.leftTop?.let { AppUtils2.scaleBitmapToHeight(it, CalendarUtils.dpToPx(100)) }
        val rightTop = theme.bitmaps?.rightTop?.let { AppUtils2.scaleBitmapToHeight(it, CalendarUtils.dpToPx(100)) }
        val leftBottom = theme.bitmaps?.leftBottom?.let { AppUtils2.scaleBitmapToHeight(it, CalendarUtils.dpToPx(100)) }
        val rightBottom = theme.bitmaps?.rightBottom?.let { AppUtils2.scaleBitmapToHeight(it, CalendarUtils.dpToPx(100)) }
        val parentWidth = canvas.width
        val parentHeight = canvas.height
        // A single default Paint is shared by all four draws, so no filtering or alpha is applied
        // beyond the defaults.
        val paint = Paint()
        if (leftTop != null) {
            canvas.drawBitmap(leftTop, Rect(0, 0, leftTop.width, leftTop.height),
                    Rect(0, 0, leftTop.width, leftTop.height), paint)
        }
        // Right placement example: on a canvas 1080 wide, a bitmap 300 wide lands from x 780 to
        // 1080.
        if (rightTop != null) {
            canvas.drawBitmap(rightTop, Rect(0, 0, rightTop.width, rightTop.height),
                    Rect(parentWidth - rightTop.width, 0, parentWidth, rightTop.height), paint)
        }
        // Bottom placement example: with canvas height 2000, margin 40 and a scaled bitmap 150
        // tall, the destination runs from y 1810 to 1960.
        if (leftBottom != null) {
            canvas.drawBitmap(leftBottom, Rect(0, 0, leftBottom.width, leftBottom.height),
                    Rect(0, parentHeight - leftBottom.height - margin, leftBottom.width, parentHeight - margin), paint)
        }
        if (rightBottom != null) {
            canvas.drawBitmap(rightBottom, Rect(0, 0, rightBottom.width, rightBottom.height),
                    Rect(parentWidth - rightBottom.width, parentHeight - rightBottom.height - margin, parentWidth, parentHeight - margin), paint)
        }
    }
}
