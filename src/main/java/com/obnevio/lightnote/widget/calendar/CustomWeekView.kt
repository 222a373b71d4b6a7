/*
 * Draws each day cell of a week row, showing a resource bitmap, a filled circle, the day number
 * and an outline ring for today or for days with a calendarCircleBg scheme. onPreviewHook passes
 * the item size to a lazily made SelectedDotRenderer, whose radius, topPadding and realItemHeight
 * then place everything drawn. onDrawItem paints the background and ring, onDrawText paints the
 * number, and onDrawScheme and onDrawSelected draw nothing.
 */
package com.obnevio.lightnote.widget.calendar

import android.util.Log
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.obnevio.calendarview.CalendarDay
import com.obnevio.calendarview.WeekView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.CalendarUtils.hasBitmapBg
import com.obnevio.lightnote.widget.calendar.CalendarUtils.hasCircleBg
import app.device.LogcatLogger

@Keep
class CustomWeekView(context: Context) : WeekView(context) {

    /**
     * Created without locking, so it must only be touched from one thread.
     */
    private val viewParams: SelectedDotRenderer by lazy(LazyThreadSafetyMode.NONE) {
        SelectedDotRenderer()
    }

    private val srcRect = Rect()
    private val dstRect = Rect()

    override fun onPreviewHook() {
        // Stroke style makes later drawing with this paint outline only; the renderer's sizes read
        // below come from the values passed here.
        mSchemePaint.style = Paint.Style.STROKE
        viewParams.updateSizes(mItemHeight, mItemWidth)
    }

    private fun drawEditBitmap(
        canvas: Canvas,
        x: Int,
        bm: Bitmap
    ) {
        canvas.save()
        // Centres a square of side realItemHeight in the cell, e.g. x 200, width 100, height 60
        // gives 220.
        val translateX = mItemWidth / 2 + x - 0.5f * viewParams.realItemHeight
        canvas.translate(translateX, viewParams.topPadding.toFloat())
        srcRect.setEmpty()
        dstRect.setEmpty()
        // The whole bitmap is scaled into that square; save and restore keep the translation off
        // later drawing.
        srcRect.set(0, 0, bm.width, bm.height)
        dstRect.set(
            0,
            0,
            viewParams.realItemHeight,
            viewParams.realItemHeight
        ) // Resize

        // draw bitmap
        canvas.drawBitmap(bm, srcRect, dstRect, mSelectTextPaint)
        canvas.restore()
    }

    private fun drawNormalBg(
        canvas: Canvas,
        calendar: CalendarDay,
        cx: Int,
        cy: Int,
        isSelected: Boolean
    ) {
        canvas.save()
        // The circle is drawn at the origin after moving to the cell centre, pushed down by
        // topPadding.
        canvas.translate(cx.toFloat(), (cy + viewParams.topPadding).toFloat())
        if (isSelected) {
            viewParams.primaryPaint.color = ContextCompat.getColor(
                Evernote.getInstance()!!, R.color.memo_calendar_low_level_color
            )
        } else {
            viewParams.primaryPaint.color = mSchemePaint.color
        }
        canvas.drawCircle(
            0F,
            0F,
            viewParams.radius.toFloat(),
            viewParams.primaryPaint
        )
        canvas.restore()
    }

    override fun onDrawScheme(canvas: Canvas, calendar: CalendarDay?, x: Int) {

    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: CalendarDay?,
        x: Int,
        hasScheme: Boolean
    ): Boolean {
        // Only logs; nothing is drawn for the selected state.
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
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        // Today with a bitmap background shows no number, since the bitmap takes its place.
        if (calendar.isCurrentDay && calendar.hasBitmapBg) {
            return
        }

        val origColor = mCurMonthTextPaint.color
        val baselineY = mCurMonthTextPaint.fontMetrics.run {
            // fontMetrics top is negative, so this centres the text on the circle, e.g. radius 40,
            // top -30, bottom 8 gives 51.
            viewParams.radius - top / 2 - bottom / 2
        }
        mTextBaseLine = baselineY
        val textY = baselineY + viewParams.topPadding
        val textX = mItemWidth / 2 + x
        Log.d("CustomWeekView", "onDrawText calendar = $calendar hasScheme = $hasScheme")
        if (isSelected) {
            // Only the current-month paint turns white, so a selected day drawn with the
            // other-month paint keeps its colour.
            mCurMonthTextPaint.color = Color.WHITE
        }
        if (hasScheme) {
            canvas.drawText(
                calendar.day.toString(),
                textX.toFloat(),
                textY,
                if (calendar.isCurrentMonth && !calendar.isAfterCurrentDay) {
                    mCurMonthTextPaint
                } else {
                    mOtherMonthTextPaint
                }
            )
        } else {
            canvas.drawText(
                calendar.day.toString(),
                textX.toFloat(),
                textY,
                if (calendar.isCurrentMonth && !calendar.isAfterCurrentDay) {
                    mCurMonthTextPaint
                } else {
                    mOtherMonthTextPaint
                }
            )
        }
        // The paint is shared by every cell, so its colour is restored after the white set for a
        // selected day.
        mCurMonthTextPaint.color = origColor
    }

    /**
     * @param isSelected 是否选中状态
     * @param hasScheme  是否有事件标记
     */
    override fun onDrawItem(
        canvas: Canvas,
        calendar: CalendarDay?,
        x: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        if (calendar == null) return
        val cx = x + mItemWidth / 2
        // With the centre at radius, the circle's top sits at topPadding.
        val cy = viewParams.radius
        if (calendar.hasBitmapBg) {
            // The bitmapBg scheme stores a drawable resource id in shcemeColor; it is decoded on
            // every draw, and a missing id or failed decode falls back to the plain circle.
            val bitmap = calendar.schemes
                ?.firstOrNull { it.scheme == "bitmapBg" }
                ?.shcemeColor
                ?.let { BitmapFactory.decodeResource(Evernote.getEvernoteApplicationContext().resources, it) }

            if (bitmap != null) {
                drawEditBitmap(canvas, x, bitmap)
            } else {
                drawNormalBg(canvas, calendar, cx, cy, isSelected)
            }
        } else {
            drawNormalBg(canvas, calendar, cx, cy, isSelected)
        }

        // Today always gets the ring in mSelectedPaint; otherwise a ring appears only with a
        // scheme and a calendarCircleBg entry, coloured from it or -1 by default.
        if (calendar.isCurrentDay) {
            val selectedPaint = mSelectedPaint
            viewParams.drawSelectedCircle(
                canvas,
                selectedPaint,
                mItemWidth,
                x,
                0
            )
        } else if (hasScheme && calendar.hasCircleBg()) {
            viewParams.secondaryPaint.color = CalendarUtils.getCalendarCircleColor(calendar)
            viewParams.drawSelectedCircle(
                canvas,
                viewParams.secondaryPaint,
                mItemWidth,
                x,
                0
            )
        }
    }
}
