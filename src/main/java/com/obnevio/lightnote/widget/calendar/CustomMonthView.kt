/*
 * Draws each day cell of a month grid as a filled circle with the day number centred on it. A ring
 * is added for today, or for scheme days that ask for a circle background. onPreviewHook sizes the
 * shared SelectedDotRenderer from the item width and height, and onDrawItem and onDrawText read
 * that renderer's radius and padding.
 */
package com.obnevio.lightnote.widget.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.obnevio.calendarview.CalendarDay
import com.obnevio.calendarview.MonthView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.CalendarUtils.hasCircleBg
import app.device.LogcatLogger
import android.util.Log

@Keep
class CustomMonthView(context: Context) : MonthView(context) {
    /**
     * Created lazily without locking, because the view is created and drawn on the UI thread.
     */
    private val viewParams by lazy(LazyThreadSafetyMode.NONE) { SelectedDotRenderer() }

    /**
     * Exposes the base class's row count to code outside the view.
     */
    val lineCount
        get() = mLineCount

    override fun onDrawItem(
        canvas: Canvas,
        calendar: CalendarDay?,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        if (calendar == null) return
        val cx = x + mItemWidth / 2 // X
        // The circle's top edge is at y plus topPadding after the translate, so its centre lies
        // one radius below that point.
        val cy = y + viewParams.radius // Y
        canvas.save()
        canvas.translate(cx.toFloat(), (cy + viewParams.topPadding).toFloat())

        // Selected days get the fixed low-level colour, and other days copy only the colour of the
        // scheme paint.
        if (isSelected) {
            viewParams.primaryPaint.color =
                ContextCompat.getColor(Evernote.getInstance()!!, R.color.memo_calendar_low_level_color)
        } else {
            viewParams.primaryPaint.color = mSchemePaint.color
        }
        canvas.drawCircle(0F, 0F, viewParams.radius.toFloat(), viewParams.primaryPaint)
        canvas.restore()

        // Today's ring takes priority over a scheme ring, so each cell draws at most one outline.
        when {
            calendar.isCurrentDay -> viewParams.drawSelectedCircle(
                canvas,
                mSelectedPaint,
                mItemWidth,
                x,
                y
            )
            hasScheme && calendar.hasCircleBg() -> {
                viewParams.secondaryPaint.color = CalendarUtils.getCalendarCircleColor(calendar)
                viewParams.drawSelectedCircle(canvas, viewParams.secondaryPaint, mItemWidth, x, y)
            }
            else -> {
            }
        }
    }

    override fun onLoopStart(x: Int, y: Int) {}

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: CalendarDay?,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {
        // Only logs; level 4 below equals Log.INFO, matching the guard.
        if (LogcatLogger.isLoggable(Log.INFO, null)) {
            LogcatLogger.log(
                4,
                null,
                null,
                "app_router" + "current day = $calendar mSelectedRadius = ${viewParams.dotRadius}"
            )
        }
        return false
    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: CalendarDay,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val lastTextColor = mCurMonthTextPaint.color

        //计算文字baseline
        val baselineY =
            mCurMonthTextPaint.fontMetrics.let {
                // Centres the glyph box on the circle; for example, radius 40, top -30 and bottom
                // 8 give 40 + 15 - 4 = 51.
                viewParams.radius - it.top / 2 - it.bottom / 2
            }
        mTextBaseLine = baselineY
        val textY = mTextBaseLine + y + viewParams.topPadding
        val cx = x + mItemWidth / 2
        // The white colour applies only when mCurMonthTextPaint is chosen below, so a selected day
        // after today keeps the other-month colour.
        if (isSelected) {
            mCurMonthTextPaint.color = Color.WHITE
        }
        canvas.drawText(
            calendar.day.toString(),
            cx.toFloat(),
            textY,
            if (!calendar.isAfterCurrentDay) mCurMonthTextPaint else mOtherMonthTextPaint
        )
        mCurMonthTextPaint.color = lastTextColor
    }

    override fun onPreviewHook() {
        // Recomputed on each preview so the radius and padding follow the current cell size.
        mSchemePaint.style = Paint.Style.STROKE
        viewParams.updateSizes(mItemHeight, mItemWidth)
    }

    override fun onDrawScheme(canvas: Canvas, calendar: CalendarDay?, x: Int, y: Int) {}
}
