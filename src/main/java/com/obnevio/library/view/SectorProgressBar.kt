/*
 * Fills a pie slice covering progress percent of the view's bounds; each set of progress clamps
 * the value and requests a redraw.
 */
package com.obnevio.library.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.obnevio.lightnote.R

/** A download's progress as a pie slice that grows clockwise from the top (0 to 100). */
class SectorProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.library_progress)
    }
    private val bounds = RectF()

    var progress = 0
        set(value) {
            // Out-of-range values are clamped: 130 becomes 100 and -5 becomes 0.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        // The slice starts at -90 degrees (12 o'clock) and sweeps 3.6 degrees per percent, so 25
        // sweeps 90. The bounds are the whole view, so a non-square view draws an elliptical
        // slice.
        canvas.drawArc(bounds, -90f, 360f * progress / 100, true, paint)
    }
}
