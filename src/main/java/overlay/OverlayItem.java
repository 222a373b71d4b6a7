/*
 * Keeps an overlay icon's drawable, bounds, visibility and alpha, draws the icon into its bounds
 * and tests touches against those bounds with a tolerance.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn over the page at its bounds, that can be shown, hidden and hit by a touch.
 */
public class OverlayItem {
    public int iconResId;
    private Drawable icon;
    private final Rect bounds = new Rect();
    private boolean visible;
    private int alpha = 255;

    public void setIcon(int resId, Drawable drawable, Rect size) {
        iconResId = resId;
        icon = drawable;
        // A given size wins over the drawable's intrinsic size; a negative size, such as a
        // drawable without an intrinsic size reports, is clamped to 0, and the top-left corner
        // stays put.
        int w = size != null ? size.width() : drawable.getIntrinsicWidth();
        int h = size != null ? size.height() : drawable.getIntrinsicHeight();
        bounds.set(bounds.left, bounds.top, bounds.left + Math.max(w, 0), bounds.top + Math.max(h, 0));
    }

    public Rect getBounds() {
        // Returns a copy, so callers cannot move the item by changing the rectangle.
        return new Rect(bounds);
    }

    public void setBounds(Rect r) {
        bounds.set(r);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean hitTest(int x, int y, int slopX, int slopY) {
        // Edges count as hits, and the slop widens each side: bounds from 10 to 20 with a slop of
        // 5 accept x from 5 to 25.
        return x >= bounds.left - slopX && x <= bounds.right + slopX && y >= bounds.top - slopY && y <= bounds.bottom + slopY;
    }

    public void draw(Canvas canvas, float progress) {
        if (icon != null) {
            icon.setBounds(bounds);
            icon.setAlpha(alpha);
            icon.draw(canvas);
        }
    }
}
