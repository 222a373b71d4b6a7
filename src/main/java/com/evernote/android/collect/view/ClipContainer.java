/*
 * A frame layout that clips its children to a rounded rectangle which shrinks into a circle as
 * circleProgress goes from 0 to 1. When a bitmap transition view is among its children, the clip
 * is fitted to the bitmap's letterboxed area inside that view. Progress is set through the kept
 * getter and setter, and each change triggers a redraw that rebuilds the path.
 */
package com.evernote.android.collect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView;

import app.device.LogcatLogger;
import android.util.Log;

public class ClipContainer extends FrameLayout {

    private Path clipPath;
    private RectF clipRect;

    /**
     * Picked up in onAttachedToWindow; it stays null if no such child exists at attach time.
     */
    private BitmapTransitionView transitionView;

    private float circleProgress;

    public ClipContainer(Context context) {
        super(context);
        initShapes();
    }

    public ClipContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShapes();
    }

    public ClipContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShapes();
    }

    protected void initShapes() {
        clipPath = new Path();
        clipRect = new RectF();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clipPath.reset();

        // Example: container and transition view both 1000x800, bitmap 400x200. The ratio is
        // min(2.5, 4) = 2.5, the fitted area is 1000x500 at offset (0, 150), and the radius is
        // 250. At progress 1 with scale 1, the clip is (250,150)-(750,650), a circle of radius
        // 250. At progress 0 it is the full area with square corners.
        int requestedWidth = getWidth();
        int requestedHeight = getHeight();

        int x = 0;
        int y = 0;
        int width = requestedWidth;
        int height = requestedHeight;
        float scale = 1f;

        // restrict the clip area to the bitmap as it is fitted into the transition view
        if (transitionView != null) {
            // The second bitmap is used when present, otherwise the first; with neither, the whole
            // view is clipped.
            Bitmap bitmap = transitionView.getSecondBitmap();
            if (bitmap == null) {
                bitmap = transitionView.getFirstBitmap();
            }
            if (bitmap != null) {
                float ratioWidth = transitionView.getWidth() / ((float) bitmap.getWidth());
                float ratioHeight = transitionView.getHeight() / ((float) bitmap.getHeight());
                float ratio = Math.min(ratioWidth, ratioHeight);

                width = (int) (bitmap.getWidth() * ratio);
                height = (int) (bitmap.getHeight() * ratio);
                x = (requestedWidth - width) / 2;
                y = (requestedHeight - height) / 2;

                scale = transitionView.getBitmapScale();
            }
        }

        float cornerRadius = Math.min(width, height) / 2f;
        float r = cornerRadius * circleProgress;
        // The insets move the edges toward a square of side twice the scaled radius, in step with
        // the growing corner radius.
        float scaleStart = (width / 2f - cornerRadius * scale) * circleProgress;
        float scaleEnd = (height / 2f - cornerRadius * scale) * circleProgress;
        clipRect.set(scaleStart + x, scaleEnd + y, width - scaleStart + x, height - scaleEnd + y);
        clipPath.addRoundRect(clipRect, r, r, Path.Direction.CW);

        canvas.clipPath(clipPath);

        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            LogcatLogger.instance.log(Log.ERROR, null, e, null);
        }
    }

    /**
     * Kept through code shrinking so the accessor pair can still be found by name at runtime.
     */
    @Keep
    public float getCircleProgress() {
        return circleProgress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int size = getChildCount();
        // The scan runs from the last child, so the topmost transition view wins if there are
        // several.
        for (int i = size - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof BitmapTransitionView) {
                transitionView = (BitmapTransitionView) child;
                break;
            }
        }
    }

    @Keep
    public void setCircleProgress(float circleProgress) {
        // An unchanged value skips the invalidate and the path rebuild that comes with it.
        if (this.circleProgress == circleProgress) {
            return;
        }
        this.circleProgress = circleProgress;
        invalidate();
    }
}
