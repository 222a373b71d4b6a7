/*
 * Draws a full ring with a progress arc on top of it. The colours, stroke width and progress
 * values are read from styled attributes. onMeasure works out the centre, the radius and the arc
 * bounds from the measured width, and onDraw uses those cached values. setCurrentProgress updates
 * the value and requests a redraw.
 */
package com.evernote.ui.long_image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.dpToPx

class RingProgressView : View {

    private val paint: Paint
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var arcRect = RectF()
    private var progressColor = Color.GREEN
    private var backgroundColor = Color.RED
    /**
     * The stroke width is stored as whole pixels, so every later halving uses integer division.
     */
    private var strokeWidth = dpToPx(10)

    private var maxProgress = 100
    private var currentProgress = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Attributes are read by index into PROGRESSRING_ATTRS, and each read falls back to the
        // field's current default when the attribute is absent.
        val typedArray =
            context.obtainStyledAttributes(attrs, app.sync.PROGRESSRING_ATTRS)
        progressColor = typedArray.getColor(1, progressColor)
        backgroundColor = typedArray.getColor(3, backgroundColor)
        strokeWidth = typedArray.getDimension(4, strokeWidth.toFloat()).toInt()
        currentProgress = typedArray.getInt(0, currentProgress)
        maxProgress = typedArray.getColor(2, maxProgress)
        typedArray.recycle()
        // The paint is created after the attributes are read, so it picks up any stroke width set
        // in XML.
        paint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = this@RingProgressView.strokeWidth.toFloat()
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = progressColor
        // The full circle is drawn first in progressColor, and the arc drawn over it uses
        // backgroundColor.
        canvas.drawCircle(centerX, centerY, radius, paint)
        paint.color = backgroundColor
        // The sweep starts at 0 degrees, the three o'clock position, and is proportional to
        // progress. Example: progress 25 of 100 sweeps 360 * 25 / 100 = 90 degrees.
        canvas.drawArc(
            arcRect, 0f, 360 * currentProgress.toFloat() / maxProgress, false,
            paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Both centre coordinates come from the measured width alone.
        centerX = measuredWidth / 2f
        centerY = measuredWidth / 2f
        // The stroke is inset so it stays inside the view. Example: a width of 200 with a stroke
        // of 30 gives a radius of (200 - 30) / 2 = 85 and arc bounds from 15 to 185.
        radius = (measuredWidth - strokeWidth) / 2f
        arcRect.set(
            (strokeWidth / 2).toFloat(), (strokeWidth / 2).toFloat(),
            (measuredWidth - strokeWidth / 2).toFloat(), (measuredWidth - strokeWidth / 2).toFloat()
        )
    }

    /**
     * The value is stored as given, without clamping to the maximum, and invalidate schedules
     * onDraw.
     */
    fun setCurrentProgress(currentProgress: Int) {
        this.currentProgress = currentProgress
        invalidate()
    }
}
