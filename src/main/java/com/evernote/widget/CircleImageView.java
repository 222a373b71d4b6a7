/*
 * Clips the image to the largest circle centred in the view and, once a non-transparent border
 * colour is set, strokes a ring along its edge.
 */
package com.evernote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image cut to a circle, with a coloured ring around it. */
public class CircleImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        // 1.5 dp in pixels: 3 at density 2.
        border.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
        border.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // Colour 0 is transparent, so no ring is drawn until setBorderColor gives another.
        if (border.getColor() != 0) {
            // Inset by half the stroke so the ring, drawn after the clip is restored, lies fully
            // inside the circle's edge.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border.getStrokeWidth() / 2, border);
        }
    }
}
