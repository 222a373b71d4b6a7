/*
 * Copies a bitmap unscaled to x 0 and shifts it down by the same 100dp band that LongImageComposer
 * reserves when the theme has upper text, so the two checks must stay in step.
 */
package app.canvasdraw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

import com.evernote.ui.long_image.theme.ThemeData
import com.obnevio.lightnote.widget.calendar.CalendarUtils

class PaddedBitmapPainter(private val bitmap: Bitmap, theme: ThemeData?) : LongImagePainter {

    private val padding = if (theme?.hasUpText() == true) CalendarUtils.dpToPx(100) else 0

    override fun draw(canvas: Canvas) {
        val src = Rect(0, 0, bitmap.width, bitmap.height)
        val dest = Rect(0, padding, bitmap.width, bitmap.height + padding)
        canvas.drawBitmap(bitmap, src, dest, Paint())
    }
}
