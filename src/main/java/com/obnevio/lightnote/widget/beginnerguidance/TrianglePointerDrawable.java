/*
 * Draws a filled pointer shape in one paint color, curved toward one of four directions. The path
 * is built from the bounds' width and height when the bounds change or, failing that, on first
 * draw, and is reused until the next bounds change.
 */
package com.obnevio.lightnote.widget.beginnerguidance;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.ColorInt;

public class TrianglePointerDrawable extends ColorDrawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 left, 1 up, 2 right, 3 down; any other value leaves the path empty, so nothing is drawn.
     */
    private final int direction;
    private Path path;

    TrianglePointerDrawable(@ColorInt int color, int direction) {
        paint.setColor(color);
        this.direction = direction;
    }

    @Override
    public int getOpacity() {
        if (paint.getColorFilter() != null) {
            return PixelFormat.TRANSLUCENT;
        }
        // Reads the color's alpha byte: 0x80FFFFFF gives 128, reported as translucent, as is any
        // color with a filter set.
        switch (paint.getColor() >>> 24) {
            case 255:
                return PixelFormat.OPAQUE;
            case 0:
                return PixelFormat.TRANSPARENT;
        }
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void setColor(@ColorInt int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if (path == null) {
            updatePath(getBounds());
        }
        canvas.drawPath(path, paint);
    }

    private synchronized void updatePath(Rect bounds) {
        // Each shape starts at a corner, curves toward a control point at the middle of the far
        // edge and closes with a straight base; the curve reaches only halfway to its control
        // point, so a 40 by 20 box pointing left has its tip at 20,10.
        path = new Path();
        switch (direction) {
            case 0: // pointing left
                path.moveTo(bounds.width(), bounds.height());
                path.quadTo(0, bounds.height() / 2, bounds.width(), 0);
                break;
            case 1: // pointing up
                path.moveTo(0, bounds.height());
                path.quadTo(bounds.width() / 2, 0, bounds.width(), bounds.height());
                break;
            case 2: // pointing right
                path.moveTo(0, 0);
                path.quadTo(bounds.width(), bounds.height() / 2, 0, bounds.height());
                break;
            case 3: // pointing down
                path.moveTo(0, 0);
                path.quadTo(bounds.width() / 2, bounds.height(), bounds.width(), 0);
                break;
        }
        path.close();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }
}
