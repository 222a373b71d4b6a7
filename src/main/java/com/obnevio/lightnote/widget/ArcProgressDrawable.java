/*
 * Draws a stroked arc inside a square of side size, starting at twelve o'clock and sweeping
 * clockwise by the angle given to setSweepAngle. The drawable never invalidates itself, so callers
 * must redraw their view after changing the sweep. The path, arc rect and paint are created on the
 * first draw and reused afterwards.
 */
package com.obnevio.lightnote.widget;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class ArcProgressDrawable extends Drawable {

    private final int size, strokeWidth, color;
    private final float startAngle;
    private float sweepAngle;
    private Path arcPath;
    private RectF arcBounds;
    private Paint arcPaint;

    public ArcProgressDrawable(int size, int strokeWidth, int color) {
        this.size = size;
        this.strokeWidth = strokeWidth;
        this.color = color;
        // In Android's angle system 0 points right, so -90 degrees is the top of the circle.
        this.startAngle = -90.f;
        this.sweepAngle = 0.f;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @SuppressLint("WrongConstant")
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {

        Rect bounds = getBounds();

        if (arcPath == null) {
            arcPath = new Path();
        }
        arcPath.reset();

        // The oval is inset by half the stroke so the stroke stays inside the square: size 90 with
        // stroke 9 gives 4..86, because the halves use integer division. The rect is cached, so a
        // later change to size would not apply.
        arcPath.addArc(arcBounds == null ? (arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2)) : arcBounds, startAngle, sweepAngle);
        // Only the top-left of the bounds moves the arc; the diameter comes from size and not from
        // the bounds.
        arcPath.offset(bounds.left, bounds.top);

        if (arcPaint == null) {
            arcPaint = new Paint();
            arcPaint.setAntiAlias(true);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(strokeWidth);
            arcPaint.setColor(color);
        }
        canvas.drawPath(arcPath, arcPaint);
    }
}
