/*
 * Paints a full-canvas background. A given bitmap is scaled to 100dp high and tiled across the
 * canvas; with no bitmap the canvas is filled with the white colour resource.
 */
package app.canvasdraw

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader

import app.util.AppUtils2
import com.evernote.Evernote
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.CalendarUtils

class BackgroundPainter(private val bitmap: Bitmap?) : LongImagePainter {

    override fun draw(canvas: Canvas) {
        // The scaling runs again on every draw call, and a null bitmap skips it and leads to the
        // white fill.
        val scaledBitmap = bitmap?.run {
            AppUtils2.scaleBitmapToHeight(this, CalendarUtils.dpToPx(100))
        }
        if (scaledBitmap != null) {
            // REPEAT on both axes tiles the scaled image across and down the whole rect, so the
            // canvas size need not match the image.
            val shader = BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            val paint = Paint()
            paint.shader = shader
            canvas.drawRect(Rect(0, 0, canvas.width, canvas.height), paint)
        } else {
            canvas.drawColor(Evernote.getEvernoteApplicationContext().resources.getColor(R.color.white))
        }

    }
}
