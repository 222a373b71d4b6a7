// Stand-in for material-menu (com.balysv.materialmenu): only the members this app calls. Draws a
// back arrow or a check mark as three strokes, and morphs one into the other.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * The library's IconState also has BURGER and X; this stub has only ARROW and CHECK.
     */
    public enum IconState {
        ARROW, CHECK
    }

    /** The width of the strokes, in dp. */
    public enum Stroke {
        /**
         * The library also offers REGULAR and EXTRA_THIN strokes; this stub has only THIN.
         */
        THIN(2);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    /** Three strokes per state, each x1, y1, x2, y2 in parts of the icon's size. */
    private static final float[][] ARROW_LINES = {
            {0.2f, 0.5f, 0.8f, 0.5f}, {0.2f, 0.5f, 0.5f, 0.2f}, {0.2f, 0.5f, 0.5f, 0.8f}};
    private static final float[][] CHECK_LINES = {
            {0.4f, 0.75f, 0.85f, 0.3f}, {0.4f, 0.75f, 0.15f, 0.5f}, {0.4f, 0.75f, 0.85f, 0.3f}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    /** 0 shows the arrow, 1 the check mark. */
    private float progress;
    private ValueAnimator animator;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState state) {
        if (animator != null) {
            animator.cancel();
        }
        progress = state == IconState.CHECK ? 1f : 0f;
        invalidateSelf();
    }

    public void animateIconState(IconState state) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, state == IconState.CHECK ? 1f : 0f);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float side = Math.min(b.width(), b.height());
        float left = b.exactCenterX() - side / 2;
        float top = b.exactCenterY() - side / 2;
        for (int i = 0; i < 3; i++) {
            float[] from = ARROW_LINES[i];
            float[] to = CHECK_LINES[i];
            float[] p = new float[4];
            for (int j = 0; j < 4; j++) {
                p[j] = (from[j] + (to[j] - from[j]) * progress) * side;
            }
            canvas.drawLine(left + p[0], top + p[1], left + p[2], top + p[3], paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
