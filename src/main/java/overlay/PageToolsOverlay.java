/*
 * Keeps up to three rectangles from the page layout, outlines each set one in blue strokes, and
 * reports touches inside them. Setting the rectangles and any change of the active state notify
 * the listener so that the page redraws. A touch inside a set rectangle turns the overlay active
 * and is consumed.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.eninkcontrol.pageview.InkController;

/**
 * The debug overlay of the page tools: outlines the tools, undo and settings rectangles of the page layout.
 */
public class PageToolsOverlay {
    private final View view;
    private final OverlayListener listener;
    /**
     * Slot 0 holds the tools rectangle, slot 1 undo and slot 2 settings; draw and handleTouch skip
     * null slots.
     */
    private final Rect[] rects = new Rect[3];
    private final Paint paint = new Paint();
    private boolean active;

    public PageToolsOverlay(InkController controller, View view, OverlayListener listener) {
        this.view = view;
        this.listener = listener;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
    }

    public void setActive(boolean active) {
        // Only a real change notifies, so further touches while active cause no redraw.
        if (this.active != active) {
            this.active = active;
            listener.onOverlayChanged();
        }
    }

    public void setToolbarRects(Rect tools, Rect undos, Rect settings) {
        rects[0] = tools;
        rects[1] = undos;
        rects[2] = settings;
        // Notifies on every call, even when the same rectangles are passed again.
        listener.onOverlayChanged();
    }

    public void draw(Canvas canvas, float progress) {
        for (Rect r : rects) {
            if (r != null) {
                canvas.drawRect(r, paint);
            }
        }
    }

    public boolean handleTouch(MotionEvent e) {
        for (Rect r : rects) {
            // Coordinates are truncated to int; Rect.contains counts the left and top edges but
            // not the right and bottom ones.
            if (r != null && r.contains((int) e.getX(), (int) e.getY())) {
                setActive(true);
                return true;
            }
        }
        return false;
    }
}
