/*
 * Draws an ink page and its tool overlays above it: the controller draws page content,
 * PageToolsOverlay draws the toolbars, and an optional selection cursor is drawn last. Touches go
 * first to the controller, then to the overlay, then to the default view handling. showSelection
 * places or hides the cursor, and hitTest checks taps on it, while lastTapTime lets a tap still
 * count for 100 ms after the cursor hides. setController must run before anything that reads
 * controller.config, which most cursor paths do.
 */
package com.evernote.eninkcontrol.pageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.eninkcontrol.ENInkControl;
import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.config.InkConfig;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;

import overlay.CursorOverlayItem;
import overlay.OverlayItem;
import overlay.OverlayListener;
import overlay.PageToolsOverlay;

import resources.DrawableIds;

import java.util.Map;

import animation.PageAnimation;

public class PageView extends View implements OverlayListener {
    InkController controller;
    PageToolsOverlay renderer;
    CursorOverlayItem selectionCursor = null;
    /**
     * Set elsewhere; onDraw reads it each frame and clears it once it has ended or is not an
     * interpolated one.
     */
    PageAnimation animation = null;
    /**
     * Last progress value passed to the overlay renderer; it keeps its final value after the
     * animation is cleared.
     */
    float animationProgress = 0.0F;
    private long lastTapTime = 0;

    public PageView(Context context) {
        super(context);
        this.init();
    }

    @Override
    public void onOverlayChanged() {
        this.postInvalidate();
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public void hideOverlay() {
        PageToolsOverlay r = this.renderer;
        if (r != null) {
            r.setActive(false);
        }

    }

    /**
     * Selection kinds 1 to 6 each pick an icon; any other kind sets id to 0, so the cursor is
     * hidden just as when selectionType is 0.
     */
    public synchronized void showSelection(int selectionType, PURectF selectedRect, PUPointF lastPt) {
        OverlayItem sc = this.selectionCursor;
        if (sc != null && this.controller.config.selectionCursorMode != 0) {
            int shapeType = 0;
            int id = this.controller.getSelectionKind();
            switch(id) {
                case 1:
                    shapeType = DrawableIds.selectionCursorKind1;
                    break;
                case 2:
                    shapeType = DrawableIds.selectionCursorKind2;
                    break;
                case 3:
                    shapeType = DrawableIds.selectionCursorKind3;
                    break;
                case 4:
                    shapeType = DrawableIds.selectionCursorKind4;
                    break;
                case 5:
                    shapeType = DrawableIds.selectionCursorKind5;
                    break;
                case 6:
                    shapeType = DrawableIds.selectionCursorKind6;
                    break;
                default:
                    id = 0;
                    shapeType = DrawableIds.selectionCursorKind5;
            }

            if (id != 0 && selectionType != 0) {
                // The icon is reloaded only when the selection kind has changed since the last
                // call.
                if (this.selectionCursor.iconResId != shapeType) {
                    Drawable dr = this.getContext().getResources().getDrawable(shapeType);
                    this.selectionCursor.setIcon(shapeType, dr, null);
                }

                Rect cr = this.selectionCursor.getBounds();
                // Mode 1 centres the cursor on the selection; any other nonzero mode places it
                // beside the edge nearest to the last point.
                if (this.controller.config.selectionCursorMode == 1) {
                    cr.offsetTo(((int)selectedRect.centerX() - cr.width() / 2), ((int)selectedRect.centerY() - cr.height() / 2));
                } else {
                    // Place the cursor just outside the selection edge nearest to the last point
                    cr.offsetTo(((int)lastPt.x - cr.width() / 2), ((int)lastPt.y - cr.height() / 2));
                    float dl = Math.abs(lastPt.x - selectedRect.left);
                    float dr = Math.abs(lastPt.x - selectedRect.right);
                    float db = Math.abs(lastPt.y - selectedRect.top);
                    float dt = Math.abs(lastPt.y - selectedRect.bottom);
                    // For selection (100,100,300,200) and last point (290,150): dl is 190 and dr
                    // 10, while db and dt are both 50. The smaller horizontal distance, 10, does
                    // not exceed 50, and dl exceeds dr, so the cursor's left is set to 300, just
                    // right of the selection, centred vertically on the point.
                    if (Math.min(dl, dr) > Math.min(db, dt)) {
                        if (db > dt) {
                            cr.offsetTo(cr.left, (int)selectedRect.bottom);
                        } else {
                            cr.offsetTo(cr.left, (int)selectedRect.top - cr.height());
                        }
                    } else if (dl > dr) {
                        cr.offsetTo((int)selectedRect.right, cr.top);
                    } else {
                        cr.offsetTo((int)selectedRect.left - cr.width(), cr.top);
                    }
                }

                // The cursor is then clamped horizontally and vertically so that it stays inside
                // this view.
                if (cr.left < 0) {
                    cr.offsetTo(0, cr.top);
                } else if (cr.right > this.getWidth()) {
                    cr.offsetTo(this.getWidth() - cr.width(), cr.top);
                }

                if (cr.top < 0) {
                    cr.offsetTo(cr.left, 0);
                } else if (cr.bottom > this.getHeight()) {
                    cr.offsetTo(cr.left, this.getHeight() - cr.height());
                }

                this.selectionCursor.setBounds(cr);
                this.selectionCursor.setVisible(true);
                this.postInvalidate();
            } else {
                // The hide time is recorded so that hitTest still accepts a tap landing just after
                // the cursor disappears.
                this.lastTapTime = SystemClock.uptimeMillis();
                this.selectionCursor.setVisible(false);
                this.postInvalidate();
            }

        }
    }

    public boolean hitTest(int x, int y, boolean invalidate) {
        boolean consumed = false;
        OverlayItem sc = this.selectionCursor;
        // Taps count only while the cursor is visible, or within 100 ms of it being hidden.
        if (sc != null && this.controller.config.selectionCursorMode != 0 && (sc.isVisible() || SystemClock.uptimeMillis() - this.lastTapTime < 100L)) {
            OverlayItem cursor = this.selectionCursor;
            int x1 = this.controller.config.cursorTouchSlop;
            int y1 = this.controller.config.cursorTouchSlop;
            boolean hit = cursor.hitTest(x, y, x1, y1);
            if (hit) {
                consumed = true;
                // Consumption is reported either way; the cursor is only hidden and the tap only
                // reported when invalidate is true, and the controller callback runs 10 ms later
                // on the UI thread.
                if (invalidate) {
                    this.selectionCursor.setVisible(false);
                    this.postDelayed(new Runnable() {
                        public void run() {
                            PageView.this.controller.onSelectionCursorTapped();
                        }
                    }, 10L);
                }
            }
        }

        return consumed;
    }

    public void onItemActivated(OverlayItem cursor) {
    }

    public void updateToolbarRects() {
        if (this.renderer != null) {
            Map<String, Rect> rects = this.controller.getPageLayout().getRects();
            int height = this.getHeight();
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int[] loc = new int[]{0, 0};
            this.getLocationOnScreen(loc);
            // Clips the height to the part of the view on screen: a view at y 1800 with height 600
            // on a 2200-pixel screen uses 400.
            if (loc[1] + height > screenHeight) {
                height = screenHeight - loc[1];
            }

            if (height <= 0) {
                return;
            }

            // Rects with a negative top are anchored to the bottom of the visible area
            for (Rect r : rects.values()) {
                int top = r.top;
                if (top < 0) {
                    r.offset(0, height);
                }
            }

            this.renderer.setToolbarRects(rects.get("PageLayout:PageToolsRect"), rects.get("PageLayout:PageUndosRect"), rects.get("PageLayout:PageSettingsRect"));
        }

    }

    public void postInvalidate() {
        super.postInvalidate();
    }

    public void invalidate() {
        super.invalidate();
    }

    private void init() {
    }

    protected void onDraw(Canvas canvas) {
        // Only type 1 animations produce progress; other types are dropped at once, and ended
        // animations are cleared after their last value is read.
        if (this.animation != null && this.animation.hasStarted()) {
            if (this.animation.type != 1) {
                this.animation = null;
            } else {
                this.animationProgress = ((InterpolatedAnimation) this.animation).interpolate();
            }

            if (this.animation != null && this.animation.hasEnded()) {
                this.animation = null;
            }
        }

        if (this.controller != null) {
            this.controller.drawPage(canvas, null);
        }

        if (this.renderer != null) {
            this.renderer.draw(canvas, this.animationProgress);
        }

        OverlayItem sc = this.selectionCursor;
        if (sc != null && this.controller.config.selectionCursorMode != 0 && sc.isVisible()) {
            this.selectionCursor.draw(canvas, 0.0F);
        }

    }

    /**
     * The controller hears only about real layout changes, but toolbar rects are recomputed on
     * every layout pass.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && this.controller != null) {
            this.controller.onPageViewLayout(this);
        }

        if (this.renderer != null) {
            this.updateToolbarRects();
            this.invalidate();
        }

    }

    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent e) {
        // The controller gets each touch first, the tool overlay only if the controller declines,
        // and the default handling last.
        return this.controller != null && this.controller.onPageTouchEvent(e) || this.renderer != null && this.renderer.handleTouch(e) || super.onTouchEvent(e);
    }

    /**
     * The tools overlay is created only when the host is an ENInkControl that is already
     * initialized. The cursor is created hidden, at alpha 64, only when it is enabled and its mode
     * is nonzero.
     */
    public void setController(InkController c) {
        this.controller = c;
        InkControlHost host = controller.host;
        if (host instanceof ENInkControl) {
            ENInkControl control = (ENInkControl) host;
            if (control.initialized) {
                this.renderer = new PageToolsOverlay(this.controller, this, this);
            }
        }

        InkConfig config = this.controller.config;
        if (config.selectionCursorEnabled && config.selectionCursorMode != 0) {
            this.selectionCursor = new CursorOverlayItem(1, 786432);
            this.selectionCursor.setAlpha(64);
            this.selectionCursor.setVisible(false);
        }
    }

    class InterpolatedAnimation extends PageAnimation {
        private float startValue;
        private float endValue;

        /**
         * Linear blend of the inherited fraction: from 0 to 1 at fraction 0.25 this returns 0.25.
         */
        public float interpolate() {
            return this.startValue + (this.endValue - this.startValue) * fraction;
        }

        protected InterpolatedAnimation() {
            super(0, 0);
        }
    }
}
